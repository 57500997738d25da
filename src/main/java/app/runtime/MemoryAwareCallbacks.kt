/*
 * Ties a host to process-level component callbacks and a network monitor, and holds the host only
 * weakly. Each entry point first reads the host. If the host has been collected, the entry point
 * calls release, which unregisters the callbacks, shuts the monitor down and clears the reference,
 * and does this at most once. registerCallbacks and ensureMonitor each set up their part once.
 * isReady creates the monitor on demand, then reports the last known network state. Every method
 * locks the same instance, so monitor callbacks and setup never interleave.
 */
package app.runtime

import android.content.ComponentCallbacks2
import android.content.Context
import android.content.res.Configuration
import app.core.ComponentHost
import app.network.NetworkMonitor
import app.network.NetworkMonitors
import app.network.NoopNetworkMonitor
import java.lang.ref.WeakReference

/** 统一进程级回调：维护网络监听与内存回调的生命周期。 */
class MemoryAwareCallbacks(host: ComponentHost) : ComponentCallbacks2, NetworkMonitor.Listener {

    /**
     * Weak, so this object does not keep the host alive.
     */
    private val ownerRef = WeakReference(host)

    private var appContext: Context? = null
    private var monitor: NetworkMonitor? = null
    /**
     * Assumed online until a monitor reports otherwise.
     */
    private var hasNetwork: Boolean = true
    /**
     * Guards release so that unregistering and shutdown happen once.
     */
    private var released: Boolean = false

    @Synchronized
    override fun onStateChanged(online: Boolean) {
        val host = ownerRef.get()
        if (host != null) {
            host.refresh()
            hasNetwork = online
        } else {
            release()
        }
    }

    @Synchronized
    fun isReady(): Boolean {
        ensureMonitor()
        return hasNetwork
    }

    @Synchronized
    fun registerCallbacks() {
        val host = ownerRef.get()
        if (host == null) {
            release()
            return
        }
        if (appContext != null) {
            return
        }
        appContext = host.appContext().also { context ->
            context.registerComponentCallbacks(this)
        }
    }

    @Synchronized
    fun ensureMonitor() {
        val host = ownerRef.get()
        if (host == null) {
            release()
            return
        }
        if (monitor != null) {
            return
        }
        // With networking disabled in the config, a no-op monitor still fills the slot, so this
        // branch never runs again.
        val runner =
            if (host.config().isNetworkEnabled()) {
                val context = host.appContext()
                host.refresh()
                NetworkMonitors.create(context, this, null)
            } else {
                NoopNetworkMonitor()
            }
        monitor = runner
        // Seeds the state from the monitor, because onStateChanged only fires on later changes.
        hasNetwork = runner.isOnline()
    }

    @Synchronized
    fun release() {
        if (released) {
            return
        }
        released = true
        appContext?.unregisterComponentCallbacks(this)
        monitor?.shutdown()
        ownerRef.clear()
    }

    @Synchronized
    override fun onConfigurationChanged(newConfig: Configuration) {
        // Used only to notice a collected host.
        if (ownerRef.get() == null) {
            release()
        }
    }

    @Synchronized
    override fun onLowMemory() {
        // Low memory is handled as the most severe trim level.
        onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE)
    }

    @Synchronized
    override fun onTrimMemory(level: Int) {
        val host = ownerRef.get()
        if (host != null) {
            host.refresh()
            host.trimMemory(level)
        } else {
            release()
        }
    }

    companion object
}
