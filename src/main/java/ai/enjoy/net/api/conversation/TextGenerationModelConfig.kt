/*
 * Collects optional text-generation settings for one model request; every field starts null,
 * meaning not chosen. Companion factories create presets with a fixed model id, a temperature, and
 * sometimes a token cap or reasoning effort. The fluent setters return the same instance so calls
 * can be chained. setDefaultParams then fills only a still-null temperature and reasoning effort,
 * so it must run after modelId is final, because the temperature default depends on it.
 */
package ai.enjoy.net.api.conversation

import ai.enjoy.net.api.aihub.AiModelIdEnum

class TextGenerationModelConfig {
    // 模型ID
    var modelId: String? = null
    // 温度
    var temperature: Float? = null
    // top_p
    var topP: Int? = null
    // 最大返回token
    var maxTokens: Int? = null
    // 额外参数
    // reasoning_effort
    var reasoningEffort: String? = null
    // verbosity
    var verbosity: String? = null
    // response_format
    var format: String? = null
    // 异步请求
    var asyncResponse: Boolean? = null

     /**
      * Each setter mutates this instance and returns it, so chained calls all edit one shared
      * object rather than copies.
      */
     fun setModelId(modelId: String): TextGenerationModelConfig {
        this.modelId = modelId
        return this
    }

    /**
     * Unlike the other setters, this one takes a nullable value, so passing null clears the
     * temperature and lets setDefaultParams choose one later.
     */
    fun setTemperature(temperature: Float?): TextGenerationModelConfig {
        this.temperature = temperature
        return this
    }

    fun setFormat(format: String): TextGenerationModelConfig {
        this.format = format
        return this
    }

    fun setReasoningEffort(reasoningEffort: String): TextGenerationModelConfig {
        this.reasoningEffort = reasoningEffort
        return this
    }

    /// 设置 默认参数（温度等）
    fun setDefaultParams() {
        // Example: a modelId absent from isOpenAiModels with a null temperature gets 1.1, one
        // present gets 0.9, and an already set 0.5 is kept either way.
        if (!AiModelIdEnum.isOpenAiModels.contains(this.modelId)) {  // 如果不是 OpenAI 模型，就设置默认温度值
            if (this.temperature == null) {
                this.temperature = 1.1F
            }
        } else {
            if (this.temperature == null) {
                this.temperature = 0.9F
            }
        }
        // This applies to every model, so after this call reasoningEffort is never null.
        if (this.reasoningEffort == null) {
            this.reasoningEffort = "minimal"
        }
    }

    companion object {

        fun initGptModel(aiModel: AiModelIdEnum): TextGenerationModelConfig {
             return TextGenerationModelConfig().apply {
                 // The model id is the enum constant's name, so renaming a constant changes the
                 // stored id.
                 this.modelId = aiModel.name
                 this.temperature = 0.9F
            }
        }

        fun initMain(): TextGenerationModelConfig {
            return TextGenerationModelConfig().apply {
                this.modelId = "text_main"
                this.temperature = 0.9F
            }
        }

        fun initGpt4(): TextGenerationModelConfig {
            return TextGenerationModelConfig().apply {
                this.modelId = "text_gpt4"
                this.temperature = 0.9F
            }
        }

        /**
         * Same settings as initLlamaModel but with a fixed id: temperature 1.1 and a 200-token
         * cap.
         */
        fun initLLama3Tog(): TextGenerationModelConfig {
            return TextGenerationModelConfig().apply {
                this.modelId = "llama33_or"
                this.temperature = 1.1F
                this.maxTokens = 200
            }
        }

        fun initLlamaModel(aiModel: AiModelIdEnum): TextGenerationModelConfig {
            return TextGenerationModelConfig().apply {
                this.modelId = aiModel.name
                this.temperature = 1.1F
                this.maxTokens = 200
            }
        }

        fun initClaudeModel(aiModel: AiModelIdEnum): TextGenerationModelConfig {
           return TextGenerationModelConfig().apply {
                this.modelId = aiModel.name
                this.temperature = 0.9F
                this.maxTokens = 500
            }
        }

        fun initSmallModel(aiModel: AiModelIdEnum): TextGenerationModelConfig {
            return TextGenerationModelConfig().apply {
                this.modelId = aiModel.name
                this.temperature = 0.9F
                this.maxTokens = 500
            }
        }

        /**
         * Differs from the small and Claude presets only by a temperature of 1.0 instead of 0.9.
         */
        fun initMiddleModel(aiModel: AiModelIdEnum): TextGenerationModelConfig {
            return TextGenerationModelConfig().apply {
                this.modelId = aiModel.name
                this.temperature = 1.0F
                this.maxTokens = 500
            }
        }

        fun initGpt41Mini(): TextGenerationModelConfig {
            return TextGenerationModelConfig().apply {
                this.modelId = "gpt41_min"
                this.temperature = 0.9F
            }
        }

        fun initGpt41Nano(): TextGenerationModelConfig {
            return TextGenerationModelConfig().apply {
                this.modelId = "gpt41_nano"
                this.temperature = 0.9F
            }
        }

        /**
         * The GPT-5 presets set temperature to null and reasoning effort to minimal; a later
         * setDefaultParams call would still fill temperature with 0.9 or 1.1, depending on
         * isOpenAiModels.
         */
        fun initGpt5Nano(): TextGenerationModelConfig {
            return TextGenerationModelConfig().apply {
                this.modelId = "gpt5_nano"
                this.reasoningEffort = "minimal"
                this.temperature = null
            }
        }

        fun initGpt5(): TextGenerationModelConfig {
            return TextGenerationModelConfig().apply {
                this.modelId = "gpt5"
                this.reasoningEffort = "minimal"
                this.temperature = null
            }
        }

        fun initGpt5Mini(): TextGenerationModelConfig {
            return TextGenerationModelConfig().apply {
                this.modelId = "gpt5_mini"
                this.reasoningEffort = "minimal"
                this.temperature = null
            }
        }
    }
}
