/*
 * Chooses ApiCallAdapter for service methods declared as a Call of a parameterized API type. It
 * returns null for every other type, so Retrofit goes on to its next factory. The ErrorMapper
 * passed in is shared by every adapter and call it creates.
 */
package app.api

import com.mfccgroup.android.httpclient.adapter.API
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit

class ApiCallAdapterFactory(
    private val scope: ErrorMapper,
) : CallAdapter.Factory() {
    companion object {
        private val defaultInstance: ApiCallAdapterFactory = run {
            // Default mapping: an ApiHttpException, meaning a response without a body, gets one
            // code, and any other throwable, such as a network failure, gets another. Both keep
            // the original throwable.
            val mapper = object : ErrorMapper {
                override fun toApiError(error: Throwable): API<*> {
                    return if (error is ApiHttpException) {
                        API<Any>(-291, null).also {
                            it.originThrowable = error
                        }
                    } else {
                        API<Any>(-4660, null).also {
                            it.originThrowable = error
                        }
                    }

                }
            }
            return@run createFactory(mapper)
        }

        fun createFactory(scope: ErrorMapper): ApiCallAdapterFactory {
            return ApiCallAdapterFactory(scope)
        }

        fun getDefault(): ApiCallAdapterFactory {
            return this.defaultInstance
        }
    }

    override fun get(
        returnType: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): CallAdapter<*, *>? {
        // Only a generic Call qualifies, because a raw Call has no type argument to inspect.
        if (getRawType(returnType!!) != Call::class.java || returnType !is ParameterizedType) {
            return null
        }
        val innerType = getParameterUpperBound(0, returnType)
        return if (getRawType(innerType) == API::class.java
            && innerType is ParameterizedType
        ) {
            ApiCallAdapter(innerType, scope)
        } else null
    }
}
