/*
 * Exposes the view model's template reload as a no-argument function value.
 */
package app.mivora

import app.avatar2.TemplateViewModel2

internal class LoadGalleryRef(private val vm: TemplateViewModel2) : () -> Unit {
    override fun invoke() = loadGallery()
    fun loadGallery() {
        vm.loadTemplates()
    }
}
