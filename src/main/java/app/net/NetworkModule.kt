/*
 * Gives the Hilt singleton graph its network objects: one membership client bound to the
 * application context, one service client that takes its HTTP setup from the membership client,
 * and the Retrofit NetworkDataSource made from that service client. Converter order matters:
 * ConverterFactory comes first, so String and DownloadedFile bodies skip Gson, which handles every
 * other type.
 */
package app.net

import android.content.Context
import app.membership.account.AccountApi
import app.net.converter.ConverterFactory
import com.fennovia.data.net.NetworkDataSource
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import retrofit2.converter.gson.GsonConverterFactory
import app.membership.client.ApiClient as MembershipClient

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    /** Host of the app's own service (NetworkDataSource's relative paths). */
    const val SERVICE_BASE_URL = "https://api.service.example/"

    /** Host of the payment URLs of the membership client. */
    const val ACCOUNT_BASE_URL = "https://account-api.example"

    const val APP_ID = "YOUR_APP_ID"

    @Provides
    @Singleton
    fun membershipClient(@ApplicationContext context: Context): MembershipClient =
        MembershipClient.builder.attach(context).baseUrl(ACCOUNT_BASE_URL).appId(APP_ID).build()

    /** The service's client; its beans are read with Gson. */
    @Provides
    @Singleton
    fun serviceClient(membership: MembershipClient): ApiClient = ApiClient.Builder()
        .baseUrl(SERVICE_BASE_URL)
        .setHttpFactory(membership::configure)
        .addConverterFactory(ConverterFactory())
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    /**
     * The data source shares the service client's base URL and converters.
     */
    @Provides
    @Singleton
    fun networkDataSource(client: ApiClient): NetworkDataSource = client.retrofit.create(NetworkDataSource::class.java)

    /**
     * Not scoped, so each injection reads accountApi again from the singleton membership client.
     */
    @Provides
    fun accountApi(membership: MembershipClient): AccountApi = membership.accountApi
}
