/*
 * Provider list; naming holds each provider's string label, and the casing of those labels differs
 * between entries.
 */
package ai.enjoy.net.api.aihub

enum class ModelProvider(val naming: String) {
    MINIMAXI("Minimaxi"),
    OPENROUTER("openrouter"),
    AZURE("azure"),
    AZURE_FOUNDRY("azure_foundry"),
    TOGETHER("together"),
    PINECONE("pinecone"),
    BFL("bfl"),
    FAL("fal"),
    ODP("odp"),
    OPENAI("openai"),
    ELEVENLABS("ElevenLabs"),
    MOCK("mock")
}
