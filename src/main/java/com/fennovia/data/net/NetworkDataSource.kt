/*
 * Declares the app's Retrofit HTTP API as suspend functions. Each function maps to an endpoint
 * path, which resolves against the Retrofit base URL unless the path or an @Url argument is
 * absolute. Most calls are POSTs, and those marked @FormUrlEncoded send their @Field parameters as
 * a form body, with Retrofit leaving out any field or header whose value is null. Job-starting
 * calls return API<DoJobBean>, progress calls take a Long create_id, and list and history calls
 * page with page and page_size. The two @Streaming GETs fetch a full URL without buffering the
 * whole body in memory.
 */
package com.fennovia.data.net

import androidx.annotation.Keep
import com.fennovia.data.model.AiProgressInfo
import com.fennovia.data.model.BannerBean
import com.fennovia.data.model.DoJobBean
import com.fennovia.data.model.GalleryClassBean
import com.fennovia.data.model.HomeItem
import com.fennovia.data.model.ImageHistoryBean
import com.fennovia.data.model.IpInfo
import com.fennovia.data.model.ListBean
import com.fennovia.data.model.OSSConfigBean
import com.fennovia.data.model.PointLogBean
import com.fennovia.data.model.PointRuleBean
import com.fennovia.data.model.PopBean
import com.fennovia.data.model.ProgressBean
import com.fennovia.data.model.UsageInfoBean
import com.fennovia.data.model.VideoHistoryBean
import com.fennovia.data.model.VideoTemplateBean
import com.fennovia.data.model.VoiceBean
import com.fennovia.data.model.WhatsNewBean
import com.mfccgroup.android.httpclient.adapter.API
import download.DownloadedFile
import okhttp3.ResponseBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Streaming
import retrofit2.http.Url

@Keep
interface NetworkDataSource {
    //===== Main ================================================================================//

    //首页数据
    @POST("/lit-video/v2/get-home-list")
    suspend fun getHomeList(): API<List<HomeItem>>

    /**
     * Fetches any absolute URL as a raw stream, and the caller must read and close the
     * ResponseBody. A range such as "bytes=1024-" asks for the file from byte 1024 on, which lets
     * a partial download resume, while null sends no Range header and requests the whole file.
     */
    @GET
    @Streaming  // Avoid loading the entire response body into memory
    suspend fun file(@Url url: String, @Header("Range") range: String? = null): ResponseBody

    //获取本地IP地区
    @POST("https://api.provider.example/api/tool/ip_info")
    suspend fun getLocalIpCountry(@Header("token") token: String, @Header("stime") stime: String): API<IpInfo>

    //获取用户使用信息
    @POST("/lit-video/get-user-info")
    suspend fun getUserUsageInfo(): API<UsageInfoBean>

    /**
     * Sends no parameters and expects the rules grouped by string key, with each key holding its
     * own list of PointRuleBean.
     */
    @POST("/lit-video/redeem-code-rule")
    suspend fun getCoinRuleList(): API<Map<String, List<PointRuleBean>>>

    //获取OSS配置
    @POST("/lit-video/get-sls")
    suspend fun getOssConfig(): API<OSSConfigBean>

    //获取Banner广告
    @POST("/lit-video/get-banner-list")
    suspend fun getBannerList(): API<List<BannerBean>>

    /**
     * The pageNum parameter is sent as page_size, so it sets how many popups a page holds (default
     * 20), while page picks which page (default 0). isFacebookBanner goes out as an integer flag,
     * 0 unless given.
     */
    @FormUrlEncoded
    @POST("/lit-video/get-popup-list")
    suspend fun getPop(
        @Field("banner_key") bannerKey: String,
        @Field("is_facebook_banner") isFacebookBanner: Int = 0,
        @Field("page_size") pageNum: Int = 20,
        @Field("page") page: Int = 0,
    ): API<ListBean<PopBean>>

    @POST("/lit-video/get-what-new")
    suspend fun getWhatsNews(): API<WhatsNewBean>

    //文生视频
    @FormUrlEncoded
    @POST("/lit-video/do-text-video")
    suspend fun doTextVideo(
        @Field("prompt") prompt: String,
        @Field("style") style: String,
        @Field("ratio") ratio: String,
    ): API<DoJobBean>

    //图生视频
    @FormUrlEncoded
    @POST("/lit-video/do-image-video")
    suspend fun doVideo(
        @Field("img_url") imageUrl: String,
        @Field("ratio") ratio: String,
        @Field("prompt") prompt: String,//视频提示语
        @Field("duration") duration: String,
        @Field("video_id") templateId: String,
        @Field("video_model") videoModel: Int?,
        @Field("img_url_list") imgUrlList: String,
        @Field("video_template_url") videoOssPath: String,
    ): API<DoJobBean>

    //扩展视频
    @FormUrlEncoded
    @POST("/lit-video/do-extend-video")
    suspend fun doExtendVideo(
        @Field("upload_video_url") videoUrl: String,
        @Field("create_id") historyId: String,
        @Field("prompt") prompt: String,//视频提示语
        @Field("duration") duration: Int?,
        @Field("quality") resolution: String,
    ): API<DoJobBean>

    /**
     * Each element of accent becomes its own accent field, so listOf("a", "b") sends
     * accent=a&accent=b and an empty list sends none. A null soundSec drops the duration field,
     * and the defaults fill sound_speed 1, video_model 37, is_ai_avatar 1 and an empty prompt.
     */
    @FormUrlEncoded
    @POST("/lit-video/image-lip-sync")
    suspend fun doAIAvatar(
        @Field("img_url") img_url: String,
        @Field("prompt") prompt: String = "",
        @Field("sound_url") sound_url: String,
        @Field("duration") soundSec: Int?,
        @Field("sound_prompt") soundPrompt: String,
        @Field("sound_tts_id") soundTTSId: String,
        @Field("accent") accent: List<String>,
        @Field("sound_speed") soundSpeed: Int = 1,
        @Field("video_model") videoModel: Int = 37,
        @Field("is_ai_avatar") isAIAvatar: Int = 1,
    ): API<DoJobBean>

    /**
     * Sends only page_size (default 40) and no page field.
     */
    @FormUrlEncoded
    @POST("/lit-video/get-voice-list")
    suspend fun getVoiceList(@Field("page_size") pageSize: Int = 40): API<ListBean<VoiceBean>>

    //获取画廊分类
    @FormUrlEncoded
    @POST("/lit-video/get-gallery-class")
    suspend fun getGalleryClass(@Field("type") type: Int = 1, @Field("child_type") child_type: Int = 0): API<List<GalleryClassBean>>

    //获取画廊视频模板列表
    @FormUrlEncoded
    @POST("/lit-video/v2/get-gallery-list")
    suspend fun getGalleryList(
        @Field("code") code: String? = null,
        @Field("page_size") pageNum: Int,
        @Field("page") page: Int,
        @Field("type") type: Int? = null,
        @Field("child_type") child_type: Int = 0,
    ): API<List<VideoTemplateBean>>

    /**
     * Because video_type has a default but comes before required parameters, callers keep the
     * default 56 only by passing page and pageSize as named arguments.
     */
    @FormUrlEncoded
    @POST("/lit-video/get-model-video-list")
    suspend fun getModelVideoList(@Field("video_type") video_type: Int = 56, @Field("page") page: Int, @Field("page_size") pageSize: Int): API<List<VideoTemplateBean>>

    /**
     * Has the same shape as getModelVideoList: type defaults to 13 and keeps that default only
     * when page and pageSize are passed by name.
     */
    @FormUrlEncoded
    @POST("/lit-video/get-model-image-list")
    suspend fun getModelImageList(@Field("type") type: Int = 13, @Field("page") page: Int, @Field("page_size") pageSize: Int): API<List<VideoTemplateBean>>

    //获取模板参数配置
    @FormUrlEncoded
    @POST("/lit-video/get-video-config")
    suspend fun getTemplateDetail(@Field("id") id: String): API<VideoTemplateBean>

    /**
     * templateId goes out as video_id, the same field name doVideo uses, alongside the two image
     * URL fields.
     */
    @FormUrlEncoded
    @POST("/lit-video/do-dress-up")
    suspend fun doDressUpVideo(
        @Field("video_id") templateId: String,
        @Field("img_url") imgUrl: String,
        @Field("style_url") styleUrl: String,
    ): API<DoJobBean>

    //AI换脸
    @FormUrlEncoded
    @POST("/lit-video/do-image-face-swap")
    suspend fun doImagFaceSwap(
        @Field("img_url") img_url: String,
        @Field("style_url") style_url: String,
    ): API<DoJobBean>

    /**
     * Unlike doVideo's nullable fields, videoSec is a non-null Int sent as duration, so this
     * request always carries a duration.
     */
    @FormUrlEncoded
    @POST("/lit-video/video-face-swap")
    suspend fun doVideoFaceSwap(
        @Field("img_url") imgUrl: String,
        @Field("video_url") videoUrl: String,
        @Field("duration") videoSec: Int,
    ): API<DoJobBean>

    //获取视频历史记录
    @FormUrlEncoded
    @POST("/lit-video/get-video-history")
    suspend fun getVideoHistory(
        @Field("status") status: Int?,
        @Field("is_edge") isEdge: Int?,
        @Field("page") page: Int,
        @Field("page_size") pageSize: Int): API<List<VideoHistoryBean>>

    //获取图片历史记录
    @FormUrlEncoded
    @POST("/lit-video/get-image-history")
    suspend fun getImageHistory(
        @Field("page") page: Int,
        @Field("page_size") pageSize: Int,
    ): API<List<ImageHistoryBean>>

    //获取用户操作进度
    @FormUrlEncoded
    @POST("/lit-video/user-progress-list")
    suspend fun getUserProgress(@Field("create_id") createId: Long): API<AiProgressInfo>

    //获取生图进度
    @FormUrlEncoded
    @POST("/lit-video/get-image-process")
    suspend fun getImageProgress(@Field("create_id") createId: Long): API<ProgressBean>

    //获取生视频进度
    @FormUrlEncoded
    @POST("/lit-video/do-process")
    suspend fun getVideoProgress(@Field("create_id") createId: Long): API<ProgressBean>

    //获取兑换积分记录
    @FormUrlEncoded
    @POST("/lit-video/get-points-logs")
    suspend fun getRechargeRecord(
        @Field("page") page: Int,
        @Field("page_size") pageSize: Int,
    ): API<List<PointLogBean>>

    //删除视频
    @FormUrlEncoded
    @POST("/lit-video/del-video")
    suspend fun delVideo(
        @Field("create_ids") ids: String,
    ): API<Any>

    //删除图片
    @FormUrlEncoded
    @POST("/lit-video/del-image")
    suspend fun delImage(
        @Field("create_ids") ids: String,
    ): API<Any>

    /**
     * Here page is a String rather than the Int used by the other paged calls, no page_size is
     * sent, and class_id goes out as a Long.
     */
    @FormUrlEncoded
    @POST("/lit-video/get-video-list")
    suspend fun getVideoModelList(
        @Field("page") page: String,
        @Field("class_id") id: Long,
    ): API<List<VideoTemplateBean>>

    /**
     * Returns DownloadedFile instead of ResponseBody, so the Retrofit instance needs a converter
     * that builds that type from the streamed body. No Range header is sent, so the download
     * starts from the beginning.
     */
    @GET
    @Streaming
    suspend fun downloadFile(@Url fileUrl: String): DownloadedFile
}
