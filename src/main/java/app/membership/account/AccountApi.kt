package app.membership.account

import com.ellerix.membership.api.bean.CheckEmailRegisterBean
import com.ellerix.membership.api.bean.CheckTouristsLoginBean
import com.ellerix.membership.api.bean.ConfirmResultBean
import com.ellerix.membership.api.bean.CountryBean
import com.ellerix.membership.api.bean.GuestBean
import com.ellerix.membership.api.bean.GuestInfoEncryptBean
import com.ellerix.membership.api.bean.ListData
import com.ellerix.membership.api.bean.MemberBean
import com.ellerix.membership.api.bean.OrderBean
import com.ellerix.membership.api.bean.Page
import com.ellerix.membership.api.bean.PermissionBean
import com.ellerix.membership.api.bean.PermissionStatus
import com.ellerix.membership.api.bean.SendVerificationCodeResultBean
import com.ellerix.membership.api.bean.UploadBean
import com.ellerix.membership.api.bean.UserAvatarBean
import com.ellerix.membership.api.bean.UserBean
import com.mfccgroup.android.httpclient.adapter.API
import okhttp3.MultipartBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.Url

interface AccountApi {


    /******************************************************* 鉴权模块 start ***********************************************************************/


    /**
     * 用户登录接口
     * @param email 邮箱
     * @param password 密码
     * @param deviceID 设备号
     * @param softwareCode 软件代码
     * @param pid 页面来源
     * @param lang 语言
     * @param platform 登录来源
     * @param terminal 登录设备
     */
    @FormUrlEncoded
    @POST("https://accountapi.vendor.example/app/v2/login")
    suspend fun userLogin(
        @Field("email") email: String,
        @Field("password") password: String,
        @Field("equipment_code") deviceID: String,
        @Field("software_code") softwareCode: String,
        @Field("information_sources") pid: String,
        @Field("lang") lang: String,
        @Field("platform") platform: String = "phone-app",
        @Field("terminal") terminal: Int = 4
    ): API<UserBean>

    /**
     * 用户注册接口
     * @param email 邮箱
     * @param password 密码
     * @param deviceID 设备号
     * @param softwareCode 软件代码
     * @param firstName 名
     * @param lastName 姓
     * @param pid 页面来源
     * @param lang 语言
     * @param source 注册来源
     * @param platform 注册来源
     * @param fromLanguage 来源语言，默认同 lang
     */
    @FormUrlEncoded
    @POST("https://accountapi.vendor.example/app/v2/register")
    suspend fun userRegister(
        @Field("email") email: String,
        @Field("password") password: String,
        @Field("equipment_code") deviceID: String,
        @Field("software_code") softwareCode: String,
        @Field("first_name") firstName: String,
        @Field("last_name") lastName: String,
        @Field("information_sources") pid: String,
        @Field("lang") lang: String,
        @Field("source_site") source: String,
        @Field("platform") platform: String = "phone-app",
        @Field("from_language") fromLanguage: String = lang,
        @Field("operating_system") operatingSystem: String = "android"
    ): API<UserBean>

    /**
     * token登录接口
     * @param token token
     * @param deviceID 设备号
     * @param softwareCode 软件代码
     * @param pid 页面来源
     * @param lang 语言
     * @param platform 登录来源
     * @param terminal 登录设备
     */
    @FormUrlEncoded
    @POST("https://accountapi.vendor.example/app/v2/login")
    suspend fun userTokenLogin(
        @Field("token") token: String,
        @Field("equipment_code") deviceID: String,
        @Field("software_code") softwareCode: String,
        @Field("information_sources") pid: String,
        @Field("lang") lang: String,
        @Field("platform") platform: String = "phone-app",
        @Field("terminal") terminal: Int = 4
    ): API<UserBean>

    /**
     * auth账号登录接口
     * @param operateType 操作类型
     * @param provider 渠道
     * @param socialAuth auth_token
     * @param pid 登录来源
     * @param operatingSystem 系统
     * @param operatingType 客户端
     */
    @FormUrlEncoded
    @POST("https://accountapi.vendor.example/app/v2/auth-check-login")
    suspend fun authLogin(
        @Field("operate_type") operateType: String,
        @Field("provider") provider: String,
        @Field("social_auth") socialAuth: String,
        @Field("information_sources") pid: String,
        @Field("token") token: String = "",
        @Field("app_bind_account") appBindAccount: Int = 0,
        @Field("operating_system") operatingSystem: String = "android",
        @Field("operating_type") operatingType: String = "phone-app"
    ): API<UserBean>

    /**
     * 第三方登录后添加绑定账号接口
     * @param state 加密数据
     * @param email 邮箱
     * @param password 密码
     * @param pid 页面来源
     * @param operatingSystem 系统
     * @param operatingType 客户端
     */
    @FormUrlEncoded
    @POST("https://accountapi.vendor.example/app/v2/auth-bind-email")
    suspend fun authBindEmail(
        @Field("email") email: String,
        @Field("password") password: String,
        @Field("state") state: String, //加密数据
        @Field("information_sources") pid: String,
        @Field("operating_system") operatingSystem: String = "android",
        @Field("operating_type") operatingType: String = "phone-app"
    ): API<UserBean>

    /**
     * 创建游客模式账号
     * @param softwareCode 软件代码
     * @param language 语言代码
     * @param sourceSite 来源
     * @param informationSources 页面来源
     * @param operatingSystem 系统
     */
    @FormUrlEncoded
    @POST("https://accountapi.vendor.example/v2/report-data")
    suspend fun reportAndCreateGuest(
        @Field("software_code") softwareCode: String,
        @Field("lang") language: String,
        @Field("source_site") sourceSite: String,
        @Field("information_sources") informationSources: String,
        @Field("operating_type") operatingType: String = "phone-app",
        @Field("operating_system") operatingSystem: String= "android"
    ): API<GuestBean>

    /******************************************************* 鉴权模块 end ***********************************************************************/



    /******************************************************* 注册验证模块 start ***********************************************************************/

    /**
     * 校验邮箱是否在系统中存在(追加第三方登录)
     * @param email 邮箱
     * @param provider 类型
     * @param pid key的来源
     */
    @FormUrlEncoded
    @POST("https://accountapi.vendor.example/app/v2/check-email-register")
    suspend fun checkEmailRegister(
        @Field("email") email: String,
        @Field("provider") provider: String,
        @Field("information_sources") pid: String
    ): API<CheckEmailRegisterBean>


    /**
     * 校验验证码
     * @param email 邮箱
     * @param verificationCode 验证码
     * @param pid 页面来源
     * @param equipmentCode 设备号
     * @param type 验证码类型
     * @param lang 语言
     * @param platform 设备类型
     */
    @FormUrlEncoded
    @POST("https://accountapi.vendor.example/app/v2/check-code")
    suspend fun checkVerificationCode(
        @Field("email") email: String,
        @Field("code") verificationCode: String,
        @Field("information_sources") pid: String,
        @Field("equipment_code") equipmentCode: String,
        @Field("code_type") type: Int,
        @Field("lang") lang: String,
        @Field("platform") platform: String = "phone-app"
    ): API<Any>

    /**
     * 发送邮箱验证码
     * @param email 邮箱
     * @param sendEmail 发送方名称
     * @param type 验证码类型
     * @param pid 页面来源
     * @param equipmentCode 设备号
     * @param lang 语言
     * @param platform 设备类型
     */
    @FormUrlEncoded
    @POST("https://accountapi.vendor.example/app/v2/send-code")
    suspend fun sendVerificationCode(
        @Field("email") email: String,
        @Field("send_email") sendEmail: String,
        @Field("type") type: Int,
        @Field("information_sources") pid: String,
        @Field("equipment_code") equipmentCode: String,
        @Field("lang") lang: String,
        @Field("platform") platform: String = "phone-app"
    ): API<SendVerificationCodeResultBean>

    /**
     * 更新密码
     * @param email 邮箱
     * @param code 验证码
     * @param password 密码
     * @param pid 页面来源之id
     * @param equipmentCode 设备号
     * @param lang 语言
     * @param platform 设备类型
     */
    @FormUrlEncoded
    @POST("https://accountapi.vendor.example/app/v2/edit-password")
    suspend fun updatePassword(
        @Field("email") email: String,
        @Field("code") code: String,
        @Field("password") password: String,
        @Field("information_sources") pid: String,
        @Field("equipment_code") equipmentCode: String,
        @Field("lang") lang: String,
        @Field("platform") platform: String = "phone-app"
    ): API<String>

    /**
     * 校验游客sd
     * @param softwareLoginCode 游客标识
     * @param pid 页面来源之id
     * @param lang 语言
     * @param uuid uuid
     */
    @FormUrlEncoded
    @POST("https://accountapi.vendor.example/app/v2/check-tourists-login")
    suspend fun checkTouristsLogin(
        @Field("software_login_code") softwareLoginCode: String,
        @Field("information_sources") pid: String,
        @Field("lang") lang: String,
        @Field("software_code") uuid: String
    ): API<CheckTouristsLoginBean>

    /******************************************************* 注册验证模块 end ***********************************************************************/

    /******************************************************* 获取账号信息 start ***********************************************************************/

    /**
     * 获取用户信息
     * @param pid 页面来源之id
     * @param deviceID 设备号
     * @param platform 平台
     */
    @FormUrlEncoded
    @POST("https://accountapi.vendor.example/app/v2/info")
    suspend fun getMemberInfo(
        @Field("information_sources") pid: String,
        @Field("equipment_code") deviceID: String? = null,
        @Field("platform") platform: String = "phone-app"
    ): API<MemberBean>

    /**
     * 获取寄送地址国家列表
     * @param pid 页面来源之id
     * @param equipmentCode 设备号
     * @param lang 语言
     * @param platform 平台
     * @param operatingSystem 系统
     */
    @FormUrlEncoded
    @POST("https://accountapi.vendor.example/app/v2/address")
    suspend fun loadCountryList(
        @Field("information_sources") pid: String,
        @Query("equipment_code") equipmentCode: String,
        @Field("lang") lang: String,
        @Field("platform") platform: String = "phone-app",
        @Field("operating_system") operatingSystem: String = "android"
    ): API<ListData<CountryBean>>

    /**
     * 获取权益列表
     * @param pid 页面来源之id
     * @param status 权益状态
     * @param lang 语言
     */
    @FormUrlEncoded
    @POST("https://accountapi.vendor.example/app/v2/permissions")
    suspend fun getPermissions(
        @Field("information_sources") pid: String,
        @Field("status") status: Int,
        @Field("lang") lang: String
    ): API<List<PermissionBean>>

    /**
     * 获取游客信息
     * @param softwareCode 产品id
     * @param language 语言id
     * @param informationSources 来源id
     */
    @GET("https://accountapi.vendor.example/app/v2/get-tourists-info")
    suspend fun getGuestInfo(
        @Query("software_code") softwareCode: String,
        @Query("lang") language: String,
        @Query("information_sources") informationSources: String,
        @Query("operating_type") operatingType: String = "phone-app",
        @Query("operating_system") operatingSystem: String= "android"
    ): API<GuestInfoEncryptBean>

    /******************************************************* 获取账号信息 end ***********************************************************************/

    /******************************************************* 注销账号模块 start ***********************************************************************/

    @FormUrlEncoded
    @POST("https://accountapi.vendor.example/app/v2/cancellation")
    suspend fun cancelAccount(
        @Field("lang") lang: String,
        @Field("code") code: String,
        @Field("information_sources") pid: String
    ): API<String>

    /******************************************************* 注销账号模块 end ***********************************************************************/

    /******************************************************* 获取权益状态模块 start ***********************************************************************/

    @GET("https://accountapi.vendor.example/app/v2/permission-status")
    suspend fun getPermissionStatus(
        @Query("information_sources") pid: String
    ): API<PermissionStatus>

    /******************************************************* 获取权益状态模块 end ***********************************************************************/

    /******************************************************* 提交反馈模块 start ***********************************************************************/

    @Multipart
    @POST("https://cbsapi.vendor-support.example/SupportCenterApi/uploadFile")
    suspend fun uploadFile(
        @Part file: MultipartBody.Part,
        @Part sign: MultipartBody.Part,
    ): API<UploadBean>

    /**
     * This call goes to the support host, not the account host. It uses that host's field names:
     * the source id is posted as "pid", where the account endpoints post it as
     * "information_sources". The customer address goes under "customer_email". "files" is a single
     * form field, so any number of attachments has to reach the server as one string built by the
     * caller. uploadFile above posts each attachment as multipart with its own sign part. All
     * seven fields are non-null, so every key is always present in the body, even when empty.
     */
    @FormUrlEncoded
    @POST("https://cbsapi.vendor-support.example/SupportCenterApi/addQuestion")
    suspend fun addSupportQuestion(
        @Field("pid") pid: String,
        @Field("customer_email") email: String,
        @Field("title") title: String,
        @Field("content") content: String,
        @Field("files") files: String,
        @Field("product_name") productName: String,
        @Field("question_type_name") typeName: String
    ): API<String>

    /******************************************************* 提交反馈模块 end ***********************************************************************/

    /******************************************************* 查询订单模块 start ***********************************************************************/



    @GET("https://accountapi.vendor.example/app/v2/order")
    suspend fun getOrders(
        @Query("page") page: Int,
        @Query("per_page") perPage: Int,
        @Query("information_sources") pid: String,
        @Query("type") payChannel: String,
        @Query("lang") lang: String
    ): API<Page<OrderBean>>

    /******************************************************* 查询订单模块 end ***********************************************************************/

    /******************************************************* google内购相关 start ***********************************************************************/

    @FormUrlEncoded
    @POST
    suspend fun confirmOrder(
        @Url url: String,
        @Field("order_no") orderNo: String,
        @Field("token") token: String,
        @Field("subscription_id") subscriptionID: String,
        @Field("product_id") productID: String,
        @Field("package_name") packageName: String,
        @Field("payment_type") paymentType: String = "APP_googlepay"
    ): API<ConfirmResultBean>

    @FormUrlEncoded
    @POST
    suspend fun createOrder(
        @Url url: String,
        @Field("user_email")userEmail: String,
        @Field("sku_id") skuID:String,
        @Field("uc_signal") ucSignal: String,
        @Field("currency") currency: String = "USD",
        @Field("source")source: String? = null,
        @Field("payment_id") paymentID: Int = 28,
        @Field("custom")custom: String? = null,
        @Field("pid")pid: String? = null,
        @Field("auto_ack") autoAck: String = "0",
        @Header("User-Agent") userAgent: String = "android"
    ) : API<String>

    /******************************************************* google内购相关 end ***********************************************************************/

    /******************************************************* 设置相关 start ***********************************************************************/

    /**
     * 编辑用户信息
     * @param firstName 名
     * @param lastName 姓
     * @param gender 性别
     * @param birthday 生日
     * @param countryCode 国家id
     * @param address 地址
     * @param headPhoto 头像路径
     * @param lang 语言
     * @param pid 页面id
     */
    @FormUrlEncoded
    @POST("https://accountapi.vendor.example/app/v2/edit")
    suspend fun editMemberInfo(
        @Field("first_name") firstName: String? = null,
        @Field("last_name") lastName: String? = null,
        @Field("gender") gender: String? = null,
        @Field("birthday") birthday: String? = null,
        @Field("country_code") countryCode: String? = null,
        @Field("address") address: String? = null,
        @Field("head_photo") headPhoto: String? = null,
        @Field("lang") lang: String,
        @Field("information_sources") pid: String
    ): API<String>

    /**
     * 上传头像
     * @param pid 页面id
     * @param fileBody 文件
     */
    @Multipart
    @POST("https://accountapi.vendor.example/app/v2/upload-avatar")
    suspend fun uploadAvatar(
        @Part pid: MultipartBody.Part,
        @Part fileBody: MultipartBody.Part
    ): API<UserAvatarBean>

    /**
     * 编辑关联邮箱
     * @param pid 页面id
     * @param lang 语言
     * @param noticeEmail 关联邮箱
     * @param code 验证码
     */
    @FormUrlEncoded
    @POST("https://accountapi.vendor.example/app/v2/edit-notice-email")
    suspend fun editNoticeEmail(
        @Field("information_sources") pid: String,
        @Field("lang") lang: String,
        @Field("notice_email") noticeEmail: String,
        @Field("code") code: String
    ): API<String>

    /******************************************************* 设置相关 end ***********************************************************************/

}
