package common

import java.util.Locale

/** The region the app serves the user in: the country of the device locale. */
object AppRegion {
    fun country(): String = Locale.getDefault().country
}
