/*
 * Uploads a URI or a string to OSS through one cached config and client that all uploads share.
 * Both public methods build metadata and pass a bucket-to-request factory to upload. upload gets a
 * runtime from getOrCreate and tries at most twice. getOrCreate, holding the mutex, refetches a
 * config that is expired, missing or failed, and builds a client only for a new config instance.
 */
package app.oss

import android.content.Context
import android.net.Uri
import android.os.SystemClock
import app.upload.UploadTarget
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.model.ObjectMetadata
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.net.UnknownHostException

abstract class AbstractOssUploader(protected val context: Context) : UploadTarget {

    /**
     * Compared by reference, as OssConfig defines no equals, so only a different instance counts
     * as a changed config.
     */
    private var cachedConfig: OssConfig? = null
    private var ossClient: OSS? = null

    /**
     * Time of the last fetch; its initial 0 has no effect, since a null cachedConfig forces a
     * fetch anyway.
     */
    private var lastRefreshMillis = 0L

    /**
     * Guards the three fields above and stays held across fetchConfig and create.
     */
    private val mutex = Mutex()

    /**
     * OSS 配置的有效时长，单位毫秒
     * 当距离上次更新的时间不小于此值时重新获取配置
     */
    protected abstract fun refreshInterval(): Long

    protected abstract suspend fun fetchConfig(): OssConfig

    protected abstract suspend fun create(config: OssConfig): OSS

    override suspend fun uploadFile(
        checkCrc: Boolean,
        uri: Uri,
        path: String,
        builder: (ObjectMetadata.() -> Unit),
        progress: (current: Long, total: Long) -> Unit
    ) {
        val metadata = ObjectMetadata().apply(builder)
        // The request is built per attempt, so a retry uses the bucket of a refreshed config.
        upload(checkCrc, { bucketName ->
            PutObjectRequest(
                bucketName,
                path,
                uri,
                metadata
            )
        }, progress)
    }

    override suspend fun uploadData(
        checkCrc: Boolean,
        data: String,
        path: String,
        builder: (ObjectMetadata.() -> Unit),
        progressCallback: (current: Long, total: Long) -> Unit
    ) {
        val metadata = ObjectMetadata().apply(builder)
        upload(checkCrc, { bucketName ->
            PutObjectRequest(
                bucketName,
                path,
                data,
                metadata
            )
        }, progressCallback)
    }

    private suspend fun upload(
        checkCrc: Boolean,
        requestFactory: (bucketName: String) -> PutObjectRequest,
        progressCallback: (current: Long, total: Long) -> Unit
    ) {
        var throwable: Exception? = null

        // 传入当前使用的配置时会强制重新获取配置
        var resetConfig: OssConfig? = null

        var retryCount = 0

        // A CRC mismatch or any non-OSS exception leaves the loop at once; other OSS errors retry,
        // refetching the config only for the cases below.
        while (retryCount < 2) {
            val runtime = getOrCreate(resetConfig)
            try {
                val request = requestFactory(runtime.bucketName)
                request.setProgressCallback { _, current, total ->
                    progressCallback(current, total)
                }
                runtime.client.putObject(
                    request,
                    checkCrc
                )
                return
            } catch (e: ServiceException) {
                // 403 访问被拒绝，404 Bucket 不存在
                resetConfig = if (e.statusCode == 403 || e.statusCode == 404) runtime.config else resetConfig
                throwable = e
            } catch (e: ClientException) {
                // 异常的原因是未知的主机名。请检查您的域名解析服务 DNS 设置是否正确。
                resetConfig = if (e.cause is UnknownHostException) runtime.config else resetConfig
                throwable = e
            }
            retryCount++
        }
        throwable?.let { throw it }
    }

    private suspend fun getOrCreate(info: OssConfig?) = mutex.withLock {
        // 检查是否需要重新加载token
        val now = SystemClock.elapsedRealtime()
        val oldInfo = cachedConfig
        // Reuse needs the config unmarked, younger than refreshInterval and present. With an
        // interval of 60000, a config fetched at 10000 is reused at 50000 and refetched at 75000.
        val newInfo = if (
            oldInfo != info
            && now - lastRefreshMillis < refreshInterval()
            && oldInfo != null
        ) oldInfo else fetchConfig().also {
            lastRefreshMillis = now
            cachedConfig = it
        }
        // 配置有更新时创建新的OSSClient，否则复用已有的
        AliCloudRuntime(
            if (newInfo != oldInfo) create(newInfo).also {
                ossClient = it
            } else checkNotNull(ossClient),
            newInfo.bucketName,
            newInfo
        )
    }
}
