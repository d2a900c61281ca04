/*
 * Maps short model keys to a ModelProvider and the model id string for that provider, and offers
 * lookups over them. fromString resolves text by either key name or model id. isOpenAiModels and
 * isGpt5Model work on raw model ids. llamaModels and systemAssistantUserArchModels return enum
 * names, not model ids, so callers must compare them against name.
 */
package ai.enjoy.net.api.aihub

/**
 * Several keys share one modelId, so a lookup by id returns the first matching entry in
 * declaration order.
 */
enum class AiModelIdEnum(val provider : ModelProvider, val modelId : String) {
    nous_hermes(ModelProvider.TOGETHER, "NousResearch/Nous-Hermes-2-Mistral-7B-DPO"),
    llama33_tog(ModelProvider.TOGETHER, "meta-llama/Llama-3.3-70B-Instruct-Turbo"),
    llama33_togf(ModelProvider.TOGETHER, "meta-llama/Llama-3.3-70B-Instruct-Turbo-Free"),
    llama33_or(ModelProvider.OPENROUTER, "meta-llama/llama-3.3-70b-instruct"),

    llama31_405_or(ModelProvider.OPENROUTER, "meta-llama/llama-3.3-70b-instruct"),

    DSV3_OR(ModelProvider.OPENROUTER, "deepseek/deepseek-chat"),

    nemo_or(ModelProvider.OPENROUTER, "mistralai/mistral-nemo"),
    llama4_or(ModelProvider.OPENROUTER, "meta-llama/llama-4-maverick"),

    dsv31_or(ModelProvider.OPENROUTER, "deepseek/deepseek-chat-v3-0324"),

    dsv31_2_or(ModelProvider.OPENROUTER, "deepseek/deepseek-chat-v3.1"),

    gpt4o_az(ModelProvider.OPENAI, "gpt-4.1-mini"),

    gpt4o_mini_az(ModelProvider.OPENAI, "gpt-4.1-nano"),
    llama33_az(ModelProvider.AZURE_FOUNDRY, "llama-3.3-70b-instruct"),

    text_main(ModelProvider.OPENAI, "gpt-4.1-nano"),

    gpt41_min(ModelProvider.OPENAI, "gpt-4.1-mini"),
    gpt41_nano(ModelProvider.OPENAI, "gpt-4.1-nano"),
    text_gpt4(ModelProvider.OPENAI, "gpt-4.1-mini"),
     text_gpt4o_v2(ModelProvider.OPENAI, "gpt-4.1-mini"),

    claude_sonnet35(ModelProvider.OPENAI, "gpt-4.1-mini"),

     gpt41(ModelProvider.OPENAI, "gpt-4.1-2025-04-14"),
     gpt5_nano(ModelProvider.OPENAI, "gpt-5-nano"),
     gpt5(ModelProvider.OPENAI, "gpt-5"),
     gpt5_mini(ModelProvider.OPENAI, "gpt-5-mini"),

    ;

    companion object {
        /**
         * Built once when the companion loads, in declaration order; repeated ids such as
         * gpt-4.1-mini stay in the list.
         */
        val isOpenAiModels: List<String> = AiModelIdEnum.entries.filter { it.provider == ModelProvider.OPENAI }
            .map { it.modelId }

        fun fromString(name: String?): AiModelIdEnum? {
            if (name.isNullOrBlank()) return null
            return entries.firstOrNull {
                // One predicate tests both name and id, so the first declared entry matching
                // either wins; for example, "gpt-4.1-nano" gives gpt4o_mini_az, not text_main.
                it.name.equals(name, ignoreCase = true) || it.modelId.equals(name, ignoreCase = true)
            }
        }

        fun llamaModels(): List<String> {
            return listOf("llama33_or", "llama4_or", "llama33_tog", "llama33_togf", "llama33_az", "llama31_405_or")
        }

        fun isGpt5Model(modelId: String): Boolean {
            // Exact, case-sensitive comparison, unlike fromString.
            return modelId == gpt5.modelId || modelId == gpt5_nano.modelId || modelId == gpt5_mini.modelId
        }

        fun systemAssistantUserArchModels(): List<String> {
            return listOf("text_gpt4o_v2")
        }
    }
}
