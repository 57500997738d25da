package app.support2

/** The tags the factories in TagKt.kt make. */
object TagSet {
    data class NamedTag(val name: String)
}
