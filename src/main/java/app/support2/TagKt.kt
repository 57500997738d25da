/*
 * Eight factory functions, each wrapping the given name in a NamedTag; they differ only in their
 * function names.
 */
package app.support2

import app.support2.TagSet.NamedTag

fun tagAlpha(name: String): NamedTag = NamedTag(name)
fun tagBeta(name: String): NamedTag = NamedTag(name)
fun tagGamma(name: String): NamedTag = NamedTag(name)
fun tagDelta(name: String): NamedTag = NamedTag(name)
fun tagEpsilon(name: String): NamedTag = NamedTag(name)
fun tagZeta(name: String): NamedTag = NamedTag(name)
fun tagEta(name: String): NamedTag = NamedTag(name)
fun tagTheta(name: String): NamedTag = NamedTag(name)
