package com.fennovia.litvideo

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.facebook.applinks.AppLinkData
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** A first start from an ad whose deferred app link names a pop key: the stand-in's pop-ups of that key open as new functions. */
@RunWith(RobolectricTestRunner::class)
@Config(
    qualifiers = "w360dp-h640dp-xhdpi",
    shadows = [NewFunctionStartTest.DeferredLink::class],
    instrumentedPackages = ["com.facebook.applinks"]
)
class NewFunctionStartTest : AppStart() {

    /** The Facebook SDK's server, which the host cannot reach: it hands over the ad's deferred link. */
    @Implements(AppLinkData::class)
    class DeferredLink {
        companion object {
            @JvmStatic @Implementation
            fun fetchDeferredAppLinkData(context: Context, handler: AppLinkData.CompletionHandler) =
                handler.onDeferredAppLinkDataFetched(AppLinkData.createFromAlApplinkData(
                    Intent(Intent.ACTION_VIEW, Uri.parse("litvideo://app/activity-info?popKey=home")).putExtra("al_applink_data", Bundle())
                ))
        }
    }

    @Test fun theDeferredLinksPopKeyOpensItsPopUps() {
        toHome()
        waitFor("New template")
    }
}
