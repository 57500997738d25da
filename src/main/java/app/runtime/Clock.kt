/*
 * Gives the current time in milliseconds from a replaceable source.
 */
package app.runtime

object Clock {

    var clockSource: () -> Long = System::currentTimeMillis

    fun now(): Long = clockSource()
}
