/*
 * Exposes app features (templates, media history, AI image and video jobs, galleries, banners,
 * recharge records) as suspend calls that mostly pass straight through to NetworkDataSource. Guest
 * login runs through autoLogin, which resolves a channel, binds a guest with MembershipClient,
 * stores the returned code and caches the usage info it then fetches. extendVideo, generateVideo,
 * dressUpVideo and generateTextVideo read the current guest first and run autoLogin when there is
 * none, so their job request is sent only after a successful bind. Nullable arguments are mostly
 * turned into empty strings, and id lists into comma-joined strings, before they reach the data
 * source.
 */
package app.network.data

import android.app.Application
import app.account.data.MembershipClient
import app.api.ApiFactory
import app.device.DeviceIdProvider
import app.guest.GuestCodeStore
import app.guest.GuestCodeStore as GuestSessionStore
import app.logging.ChannelResolver
import app.logging.SignatureHelper
import app.logging.toHttps
import app.membership.client.ApiClient
import com.fennovia.data.datestore.CachedDataStore
import com.fennovia.data.model.DoJobBean
import com.fennovia.data.net.NetworkDataSource
import com.mfccgroup.android.httpclient.adapter.API
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.withContext
import okio.Buffer
import okio.buffer
import okio.sink
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton

/**
 * 媒体仓储
 * 封装图片 / 视频 / 数字人 / 声音 / AI 换脸等 AI 能力相关 API。
 */
@Singleton
class MediaRepository @Inject constructor(
    private val guestRepository: MembershipClient,
    private val networkDataSource: NetworkDataSource,
    private val membershipClient: ApiClient,

    private val cachedDataStore: CachedDataStore,
    private val sourceTracker: ChannelResolver,
    private val application: Application,  // 供 DeviceIdProvider 使用
) {

    suspend fun fetchTemplateDetail(
        templateID: String
    ) = networkDataSource.getTemplateDetail(templateID)

    suspend fun getCoinRuleList() = networkDataSource.getCoinRuleList()

    /**
     * The order argument is forwarded as the data source's isEdge parameter; both filters stay
     * null unless the caller sets them.
     */
    suspend fun fetchVideoHistory(
        status: Int? = null,
        order: Int? = null,
        pageIndex: Int,
        pageSize: Int
    ) = networkDataSource.getVideoHistory(
        status = status,
        isEdge = order,
        page = pageIndex,
        pageSize = pageSize
    )

    suspend fun fetchModelVideos(page: Int, pageSize: Int) =
        networkDataSource.getModelVideoList(page = page, pageSize = pageSize)

    suspend fun fetchVoiceList(count: Int = 40) = networkDataSource.getVoiceList(pageSize = count)

    /** What's News 资讯列表 */
    suspend fun fetchWhatsNews() = networkDataSource.getWhatsNews()

    /**
     * If bindGuest returns null, this stops with an error response carrying code 203 and "network
     * error", without storing anything or fetching usage. On success the usage response is
     * returned whether or not its data is present, and only non-null data is cached.
     */
    suspend fun autoLogin(): API<*> {
        DeviceIdProvider.getDeviceId(application)
        val channel = sourceTracker.resolveSource()
        val data = guestRepository.bindGuest(channel) ?: return ApiFactory.error(203, null, "network error")
        GuestCodeStore.save(data.tourists_code)
        GuestSessionStore.save(data.tourists_code)
        val usageResponse = networkDataSource.getUserUsageInfo()
        usageResponse.data?.let { cachedDataStore.saveUsageInfo(it) }
        return usageResponse
    }

    suspend fun doLogout() {
        membershipClient.logout()
    }

    /**
     * Resets the device id kept by DeviceIdProvider before binding again, so the new guest bind
     * runs after the reset.
     */
    suspend fun relogin(): API<*> {
        DeviceIdProvider.reset(application)
        return autoLogin()
    }

    /**
     * A null first emission, or a flow that ends without emitting, counts as logged out and falls
     * back to a full autoLogin.
     */
    suspend fun loadUsageIfLoggedIn(): API<*> {
        val guest = guestRepository.guestFlow().firstOrNull()
        if (guest == null) return autoLogin()
        val usageResponse = networkDataSource.getUserUsageInfo()
        usageResponse.data?.let { cachedDataStore.saveUsageInfo(it) }
        return usageResponse
    }


    suspend fun isChinaIp(): Boolean {
        val timestamp = System.currentTimeMillis().toString()
        val nonce = "YOUR_SIGN_SALT"
        // The signature is the MD5 of the timestamp string followed by the nonce, and the same
        // timestamp is sent with it so both describe one request.
        val sign = SignatureHelper.md5(timestamp + nonce)
        val response = networkDataSource.getLocalIpCountry(sign, timestamp)
        // Only an exact "CN" country code gives true; missing data or any other code gives false.
        return response.data?.countryCode == "CN"
    }



    /**
     * Ids are sent as one comma-joined string, e.g. [3, 7] becomes "3,7"; an empty list sends "".
     */
    suspend fun deleteImages(ids: List<Long>) = networkDataSource.delImage(ids = ids.joinToString(","))

    suspend fun deleteVideos(ids: List<Long>) = networkDataSource.delVideo(ids = ids.joinToString(","))

    suspend fun createAiAvatar(
        gUrl: String,
        title: String?,
        gender: Int?,
        doaimg: String?,
        text: String?,
        styleList: List<String>?,
        picUrl: String?
    ) = networkDataSource.doAIAvatar(
        gUrl,
        picUrl ?: "",
        title.orEmpty(),
        gender,
        doaimg.orEmpty(),
        text.orEmpty(),
        styleList.orEmpty()
    )


    suspend fun extendVideo(
        id: String?,
        imageId: String?,
        pic: String?,
        width: Int?,
        height: String?
    ): API<DoJobBean> {
        // 尚无游客身份时先自动登录
        val guest = guestRepository.guestFlow().firstOrNull()
        // When the bind fails, the caller gets an error response carrying the login's own code and
        // message, and the extend request is never sent.
        if (guest == null) {
            val loginResp = autoLogin()
            if (!loginResp.isSuccess) return ApiFactory.error(loginResp.code, null, loginResp.msg)
        }
        return networkDataSource.doExtendVideo(id.orEmpty(), imageId.orEmpty(), pic.orEmpty(), width, height.orEmpty())
    }


    suspend fun generateVideo(
        avatarUrl: String?,
        imageId: String? = null,
        referenceVideoUrl: String?,
        textPosition: String?,
        avatarStyle: String?,
        characterCategoryList: List<String>?,
        voicePitch: String?
    ): API<DoJobBean> {
        val guest = guestRepository.guestFlow().firstOrNull()
        if (guest == null) {
            val loginResp = autoLogin()
            if (!loginResp.isSuccess) return ApiFactory.error(loginResp.code, null, loginResp.msg)
        }
        return networkDataSource.doVideo(
            avatarUrl.orEmpty(),
            imageId.orEmpty(),
            referenceVideoUrl.orEmpty(),
            textPosition.orEmpty(),
            avatarStyle.orEmpty(),
            if (characterCategoryList != null) 20 else null,
            characterCategoryList?.joinToString(",").orEmpty(),
            voicePitch.orEmpty()
        )
    }

    suspend fun dressUpVideo(
        id: String,
        title: String,
        text: String
    ): API<DoJobBean> {
        val guest = guestRepository.guestFlow().firstOrNull()
        if (guest == null) {
            val loginResp = autoLogin()
            if (!loginResp.isSuccess) return ApiFactory.error(loginResp.code, null, loginResp.msg)
        }
        // Uses the same guest check as extendVideo before sending the dress-up job.
        return networkDataSource.doDressUpVideo(id, title, text)
    }

    suspend fun swapImageFace(
        title: String,
        text: String
    ) = networkDataSource.doImagFaceSwap(title, text)

    suspend fun generateTextVideo(
        videoUrl: String?,
        text: String?,
        text2: String?
    ): API<DoJobBean> {
        val guest = guestRepository.guestFlow().firstOrNull()
        if (guest == null) {
            val loginResp = autoLogin()
            if (!loginResp.isSuccess) return ApiFactory.error(loginResp.code, null, loginResp.msg)
        }
        // A null prompt (videoUrl) and style (text) become empty strings, and a null ratio (text2) falls back to "1:1".
        return networkDataSource.doTextVideo(videoUrl ?: "", text ?: "", text2 ?: "1:1")
    }

    suspend fun swapVideoFace(
        id: String,
        title: String,
        isSave: Int
    ) = networkDataSource.doVideoFaceSwap(id, title, isSave)

    suspend fun downloadFile(
        dir: File,
        url: String,
        fileName: String
    ): File = withContext(Dispatchers.IO) {
        // Any existing file of that name is deleted and an empty one is created, so although the
        // sink below opens in append mode, it always writes from the start of the file.
        val destination = File(dir, fileName).apply {
            if (exists()) delete()
            parentFile?.mkdirs()
            createNewFile()
        }
        // The URL is converted with toHttps before the request is made.
        val body = networkDataSource.file(url.toHttps(), null)
        body.source().use { source ->
            destination.sink(true).buffer().use { sink ->
                val buffer = Buffer()
                var bytesRead: Long
                // Reads up to 4096 bytes at a time into the buffer and writes exactly the number
                // of bytes read, stopping when read returns -1; use closes both source and sink
                // even if an exception is thrown.
                while (source.read(buffer, 4096L).also { bytesRead = it } != -1L) {
                    sink.write(buffer, bytesRead)
                }
            }
        }
        destination
    }

    /**
     * Type 0 here, while fetchGalleryClassesByType asks for type 1.
     */
    suspend fun fetchGalleryClasses() = networkDataSource.getGalleryClass(type = 0)

    /**
     * Lists entries for one class with child_type 0; getApproveId makes the same request with
     * child_type 1.
     */
    suspend fun fetchGalleryListByType(pid: String, pageIndex: Int, pageSize: Int) =
        networkDataSource.getGalleryList(
            code = pid,
            page = pageIndex,
            pageNum = pageSize,
            child_type = 0
        )

    suspend fun fetchGalleryClassesByType() = networkDataSource.getGalleryClass(type = 1)

    /**
     * The parameters here are declared as pageSize then pageIndex, the reverse of the other paged
     * methods, so positional callers must follow this order.
     */
    suspend fun getApproveId(
        typeId: String,
        pageSize: Int,
        pageIndex: Int
    ) = networkDataSource.getGalleryList(
        code = typeId,
        page = pageIndex,
        pageNum = pageSize,
        child_type = 1
    )

    suspend fun fetchImageProgress(imageId: Long) = networkDataSource.getImageProgress(imageId)

    suspend fun fetchVideoProgress(videoId: Long) = networkDataSource.getVideoProgress(videoId)

    suspend fun getBannerList() = networkDataSource.getBannerList()

    suspend fun getPop(bannerKey: String) = networkDataSource.getPop(bannerKey)

    suspend fun getHomeList() = networkDataSource.getHomeList()

    suspend fun fetchImageHistory(pageIndex: Int, pageSize: Int) =
        networkDataSource.getImageHistory(pageIndex, pageSize)

    suspend fun fetchModelImages(page: Int, pageSize: Int) =
        networkDataSource.getModelImageList(page = page, pageSize = pageSize)

    /**
     * Sends no class code and asks for type 3 with child_type 10.
     */
    suspend fun fetchTopGallery(pageIndex: Int, pageSize: Int) =
        networkDataSource.getGalleryList(
            page = pageIndex,
            pageNum = pageSize,
            type = 3,
            child_type = 10
        )

    /**
     * Returns a page of recharge records rather than media, despite the general name.
     */
    suspend fun fetchPage(pageIndex: Int, pageSize: Int) =
        networkDataSource.getRechargeRecord(pageIndex, pageSize)

}
