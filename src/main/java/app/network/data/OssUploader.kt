/*
 * Registers an uploader with OssManager that fetches STS credentials from the server and builds
 * the OSS client, then wraps OssManager uploads so each returns a full public URL. Control runs
 * from the init block, where the hooks are registered, through fetchConfig and create, which
 * OssManager calls; the upload methods themselves only call OssManager. fetchConfig and the upload
 * methods share ossDomain: within this class it is written only by fetchConfig, so an upload that
 * finishes before any fetch has succeeded throws when it builds the URL.
 */
package app.network.data

import android.app.Application
import android.net.Uri
import app.oss.AbstractOssUploader
import app.oss.OssConfig
import app.oss.OssManager
import app.net.NetworkSettings
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.ObjectMetadata
import com.fennovia.data.net.NetworkDataSource
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Singleton scope means the init-block registration with OssManager happens once per injector
 * graph, not once per injection.
 */
@Singleton
class OssUploader @Inject constructor(
    private val networkDataSource: NetworkDataSource,
    private val application: Application
) {

    /** OSS 展示域名，上传完成后拼接返回完整 URL */
    var ossDomain: String? = null

    /**
     * Nothing in this class calls fetchConfig or create directly; it only hands these overrides to
     * OssManager.
     */
    init {
        OssManager.register(object : AbstractOssUploader(application) {

            /** Token 刷新间隔，默认 1 小时 */
            private var refreshIntervalMillis = 60 * 60 * 1000L

            // Starts at one hour and is replaced by the token lifetime after each successful
            // fetch.
            override fun refreshInterval(): Long = refreshIntervalMillis

            /**
             * 从服务端获取 OSS STS 配置
             */
            override suspend fun fetchConfig(): OssConfig {
                // A null payload throws, so the refresh interval and ossDomain keep their previous
                // values.
                val config = networkDataSource.getOssConfig().data
                    ?: throw IllegalStateException("fetch oss config failed")
                // TokenExpireTime is taken as seconds and converted to milliseconds, so 3600 gives
                // 3,600,000, the same as the default.
                refreshIntervalMillis = config.config.TokenExpireTime * 1000
                // This is overwritten on every fetch, and the upload methods read it when they
                // build the returned URL.
                ossDomain = config.config.ossShowDomain
                // The server sends only the endpoint prefix, so an endpoint of "abc" becomes
                // "abc.aliyuncs.com".
                return OssConfig(
                    accessKeyId = config.config.AccessKeyId,
                    securityToken = config.config.SecurityToken,
                    accessKeySecret = config.config.AccessKeySecret,
                    endPoint = "${config.config.endpoint}.aliyuncs.com",
                    bucketName = config.config.bucketname
                )
            }

            /**
             * 创建 OSS 客户端（STS Token 模式）
             */
            override suspend fun create(config: OssConfig): OSS {
                // The network setting sends OSS calls to its base URL too, with the bucket in the
                // path.
                val redirect = NetworkSettings.readBaseUrl()
                val clientConfig = ClientConfiguration().apply {
                    // Without a base URL the client keeps its default addressing against the OSS
                    // endpoint.
                    isPathStyleAccessEnable = redirect != null
                    connectionTimeout = 30 * 1000 // 连接超时 30 秒
                    socketTimeout = 30 * 1000 // Socket 超时 30 秒
                    maxConcurrentRequest = 5 // 最大并发数
                    maxErrorRetry = 2 // 最大重试次数
                }
                // The provider takes its arguments in the order id, secret, token, which differs
                // from the field order in OssConfig.
                val credentialProvider = OSSStsTokenCredentialProvider(
                    config.accessKeyId,
                    config.accessKeySecret,
                    config.securityToken
                )
                return OSSClient(application, redirect?.toString()?.trimEnd('/') ?: config.endPoint, credentialProvider, clientConfig)
            }



        })
    }

    /**
     * 从 URI 上传文件，并设置 Content-Type
     */
    suspend fun uploadFromUri(
        uri: Uri,
        contentType: String,
        key: String,
        completion: (Long, Long) -> Unit = { _, _ -> },
    ): String {
        // The caller's content type is written into the object metadata that OssManager applies to
        // the upload.
        val metadata = { it: ObjectMetadata -> it.contentType = contentType }
        OssManager.uploadFileOrThrow(
            uri = uri,
            key = key,
            uploadMetaDataBlock = metadata,
            progressListener = completion
        )
        return (ossDomain?:throw Exception("ossDomain=null")) + key
    }

    /**
     * 从 URI 上传文件到指定 key
     */
    suspend fun uploadToKey(
        uri: Uri,
        key: String,
        completion: (Long, Long) -> Unit = { _, _ -> },
    ): String {
        // No metadata block is passed, so the content type is whatever OssManager sets by default.
        OssManager.uploadFileOrThrow(
            uri = uri,
            key = key,
            progressListener = completion
        )
        // This builds the URL the same way as uploadFromUri, and throws after a completed upload
        // if ossDomain is null.
        return ossDomain?.plus(key)?:throw Exception("ossDomain=null")
    }
    /**
     * 从本地文件上传
     */
    suspend fun uploadFile(
        file: File,
        key: String,
        uploadMetaDataBlock: (metadata: ObjectMetadata) -> Unit = {},
        completion: (Long, Long) -> Unit = { _, _ -> },
    ): String {
        // Sends the file's absolute path together with the caller's metadata block and progress
        // callback.
        OssManager.uploadData(
            isWithoutCompression = false,
            filePath = file.absolutePath,
            key = key,
            uploadMetaDataBlock = uploadMetaDataBlock,
            progressListener = completion
        )
        // The URL is ossDomain followed directly by the key, or an exception if ossDomain is
        // unset.
        return ossDomain?.plus(key)?:throw Exception("ossDomain=null")
    }
}
