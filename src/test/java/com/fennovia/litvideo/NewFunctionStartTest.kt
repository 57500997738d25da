package com.fennovia.litvideo

import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.DEFERRED_LINK
import stubs.DeferredLinkStandIn

/**
 * A first start from an ad whose deferred app link names a pop key and a template: the stand-in's pop-ups of that
 * key open as new functions, and once they are closed the start-up session goes on to open the link's template.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [DeferredLinkStandIn::class], instrumentedPackages = ["com.facebook.applinks"])
class NewFunctionStartTest : AppStart() {
    companion object {
        @BeforeClass @JvmStatic fun deferredLink() {
            System.setProperty(DEFERRED_LINK, "litvideo://app/activity-info?popKey=home&type=6&id=201")
        }
    }

    @Test fun theDeferredLinksPopUpsOpenThenItsTemplate() {
        toHome()
        waitFor("New template")
        rule.pressBack()
        waitFor("Avatar")
    }
}
