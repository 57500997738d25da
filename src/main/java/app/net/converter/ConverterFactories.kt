package app.net.converter

import com.alibaba.fastjson.support.retrofit.Retrofit2ConverterFactory
import retrofit2.Converter

class ConverterFactories {
    /**
     * Fastjson's Retrofit converter: envelopes and beans are read by their @JSONField names.
     */
    object Factory {
        fun create(): Converter.Factory = Retrofit2ConverterFactory.create()
    }
}
