/*
 * Wraps one Bundle and stores string arguments in it by key.
 */
package app.bundle

import android.os.Bundle

class BundleHolder {
    val bundle: Bundle = Bundle()
    fun putArgument(key: String, value: String) {
        bundle.putString(key, value)
    }
}
