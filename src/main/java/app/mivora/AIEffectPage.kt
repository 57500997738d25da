/*
 * Builds the AI-effects tab from two kinds of state. Page-local saveable state holds the picked
 * image URI, the selected template, the chosen group code and the dialog flag. TemplateViewModel
 * holds the template gallery, the paging flows and the two bitmaps used by two-image templates.
 * The inline template selector and the full-screen dialog share one group code and one list state,
 * so a pick in the dialog also shows in the page list. Create either opens the product page, hands
 * the single image straight to aiEffectToVideo, or asks the view model to save both images; that
 * result arrives on uiEventFlow.
 */
package app.mivora

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.R
import app.analytics.AnalyticsTracker
import app.avatar2.TemplateViewModel
import app.components.customImageSelect
import app.components.videoTemplateSelect
import app.components.videoTemplateSelectDialog
import app.home.components.UiState
import app.ui.components.primaryGradientButton
import app.ui.components.rememberImagePickLauncher
import app.ui.components.rememberMultiImageSelectLauncher
import com.fennovia.data.model.VideoTemplateBean
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * The AI-effects tab: an image (or two, for the two-image templates) and a template from
 * [TemplateViewModel]'s gallery. Generating costs the template's points; short of them, the
 * product page opens instead.
 */
@Composable
fun AIEffectPageContent(
    balance: Long,
    templateViewModel: TemplateViewModel,
    onProduct: (String) -> Unit,
    aiEffectToVideo: (String, String?, VideoTemplateBean) -> Unit,
) {
    val vm = templateViewModel
    val galleryClass by vm.uiState.collectAsState()
    // These are saveable, so the picked image, template, group and dialog flag outlive
    // configuration changes; the two bitmaps live in the view model instead.
    val imageUri = rememberSaveable { createNullableState() }
    val item = rememberSaveable { createNullState() }
    val code = rememberSaveable { createEmptyStringState() }
    val expanded = rememberSaveable { createBooleanState() }
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    // Templates of type 2, 5 and 21 take two images; the rest one.
    val singleImage = item.value?.type.let { it != 2 && it != 5 && it != 21 }

    // A null URI, as from a cancelled pick, keeps the image already chosen.
    val imagePicker = rememberMultiImageSelectLauncher { uri -> uri?.let { imageUri.value = it.toString() } }
    // Each picker writes its bitmap into its own view-model slot, which the two-image check below
    // reads.
    val firstPicker = rememberImagePickLauncher(scope, vm.firstImage::updateBitmap)
    val secondPicker = rememberImagePickLauncher(scope, vm.secondImage::updateBitmap)
    val state = galleryClass
    // The group chosen in the dialog wins. Until one is chosen, the first group of a loaded
    // gallery is used. While the gallery is not Success, the code is empty.
    val groupCode = code.value.ifBlank { (state as? UiState.Success)?.data?.firstOrNull()?.code.orEmpty() }
    // Keyed on the group code so each group gets its own paging flow; an empty code gives no flow.
    val pagerFlow = remember(groupCode) { groupCode.takeIf { it.isNotBlank() }?.let(vm::getPagingFlow) }

    Column(modifier = Modifier.padding(top = 24.dp).fillMaxSize()) {
        LazyColumn(
            modifier = Modifier.fillMaxWidth().weight(1f),
            contentPadding = PaddingValues(bottom = 12.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // The clear action empties only the single-image URI; the two-image bitmaps are not
            // touched here.
            item {
                customImageSelect(
                    false, singleImage, imageUri.value, { imageUri.value = null },
                    { imagePicker(emptyList()) }, vm.firstImage, vm.secondImage,
                    firstPicker, secondPicker, {}
                )
            }
            item {
                videoTemplateSelect(
                    galleryClass, vm::loadTemplates, pagerFlow, listState,
                    { expanded.value = true }, item.value, { item.value = it }
                )
            }
        }
        // With no template selected the type is null, so singleImage is true, but the first check
        // already keeps the button disabled.
        val canGenerate = item.value != null && if (singleImage) {
            !imageUri.value.isNullOrBlank()
        } else {
            vm.firstImage.bitmap != null && vm.secondImage.bitmap != null
        }
        primaryGradientButton(
            text = stringResource(R.string.create),
            modifier = Modifier
                .padding(start = 16.dp, end = 16.dp, bottom = 20.dp)
                .fillMaxWidth()
                .height(54.dp),
            enabled = canGenerate,
            onClick = {
                val template = item.value ?: return@primaryGradientButton
                AnalyticsTracker.logEvent("Creative", "AE_Create")
                if (balance < (template.pointsNum ?: 20)) {
                    // Cost defaults to 20 points when the template has none: a balance of 15
                    // against such a template opens the product page, tagged with this tab's
                    // source.
                    onProduct("AIEffects")
                } else if (singleImage) {
                    imageUri.value?.let { aiEffectToVideo(it, null, template) }
                } else {
                    // The saved images come back through uiEventFlow below.
                    vm.saveTemplateImages(template)
                }
            }
        )
    }

    videoTemplateSelectDialog(
        expanded.value, true, groupCode, galleryClass, scope, vm::getPagingFlow, vm::loadTemplates, item.value,
        { index, selectedCode, selected ->
            expanded.value = false
            // Storing the code changes groupCode, which rebuilds pagerFlow for the page's own
            // selector.
            code.value = selectedCode
            item.value = selected
            scope.launch { ScrollPagerCoroutine(listState, index)() }
        },
        { expanded.value = false }
    )

    // Keyed on Unit, so templates load and collection starts once per entry into composition.
    // collectLatest drops the handling of an event when a newer one arrives.
    LaunchedEffect(Unit) {
        vm.loadTemplates()
        val collector = GalleryStateCollector(item, aiEffectToVideo)
        vm.uiEventFlow.collectLatest { collector.handleResult(it) }
    }
}
