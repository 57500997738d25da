package startup

import android.content.Context
import app.membership.client.ApiClient
import app.net.NetworkModule

/** Builds the membership client (with the network setting) and starts it following activities. */
object NetworkInit {
    fun init(context: Context) {
        NetworkModule.membershipClient(context)
        ApiClient.builder.start(context)
    }
}
