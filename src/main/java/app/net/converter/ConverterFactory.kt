package app.net.converter

import download.DownloadedFile
import java.lang.reflect.Type
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * Bodies that are not JSON: a String is read as plain text, a DownloadedFile keeps the streamed
 * body open. Other types are left to the factories after it.
 */
class ConverterFactory : Converter.Factory() {
    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *>? = when (type) {
        String::class.java -> Converter<ResponseBody, String> { it.string() }
        DownloadedFile::class.java -> Converter<ResponseBody, DownloadedFile> { DownloadedFile(it) }
        else -> null
    }
}
