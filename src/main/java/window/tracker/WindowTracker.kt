package window.tracker

import window.tracker.c_2
import window.tracker.f_2

/**
 * Ignores the receiver and always returns f_2.l().
 */
fun c_2.windowTracker(): f_2 {
    return f_2.l()
}
