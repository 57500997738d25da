/*
 * Builds a Compose screen where the user picks a video template and either one image or two
 * bitmaps, then spends points to create a video. Selection state lives in saveable MutableStates
 * that the page passes to top-level helpers, and those helpers change it in place. isVthredExist
 * switches between single-image and two-bitmap mode, and it is recomputed from the template type
 * on every pick. Three effects do the background work: the initial load plus the save-event
 * subscription, creating the paging flow once gallery classes arrive, and preloading the overlay
 * bitmap for type-5 templates. In two-bitmap mode, generate asks the view model to merge and
 * upload, and the outcome returns through eventFlow.
 */
package app.mivora

import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.paging.PagingData
import app.R
import app.analytics.AnalyticsTracker as Analytics
import app.avatar2.TemplateViewModel2
import app.components.customImageSelect
import app.components.videoTemplateSelect
import app.components.videoTemplateSelectDialog
import app.home.components.UiState as GalleryClassState
import app.image2.ImageLoaders.loadBitmapFromUrl as loadBitmap
import app.ui.components.primaryGradientButton
import app.ui.components.rememberImagePickLauncher as rememberBitmapPicker
import app.ui.components.rememberMultiImageSelectLauncher as rememberImagePicker
import coil.imageLoader
import com.fennovia.data.model.VideoTemplateBean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

@Composable
fun MivoRaPage(
    points: Long,
    vm: TemplateViewModel2,
    onProduct: (String) -> Unit,
    onTemplateToVideo: (String, String?, VideoTemplateBean) -> Unit
) {
    // Reading uiState as Compose state recomposes the page and also restarts the galleryClass
    // effect on every change.
    val galleryClass by vm.uiState.collectAsState()

    val imageUri = rememberSaveable { createNullableState() }
    val item = rememberSaveable { createNullState() }
    val code = rememberSaveable { createEmptyStringState() }
    // Starts true, so the single-image picker shows until a two-bitmap template is chosen.
    val isVthredExist = rememberSaveable(Unit) { createTrueState() }
    val expanded = rememberSaveable { createBooleanState() }
    // Uses plain remember, so after the activity is recreated this is null again and the
    // galleryClass effect rebuilds it from the saved code.
    val pagerFlow = remember { mutableStateOf<Flow<PagingData<VideoTemplateBean>>?>(null) }
    val pagerState = rememberLazyListState()
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()

    // A null URI, such as from a cancelled picker, leaves the previously picked image in place.
    val onImageSelected: (Uri?) -> Unit = { uri ->
        uri?.let { imageUri.value = it.toString() }
    }
    val imagePicker = rememberImagePicker(onImageSelected)
    // Both bitmap pickers write straight into the view model's holders, which canGenerate and
    // mergeAndUpload read.
    val baseBitmapPicker = rememberBitmapPicker(scope, vm.baseBitmap::updateBitmap)
    val overlayBitmapPicker = rememberBitmapPicker(scope, vm.overlayBitmap::updateBitmap)

    // generate reads the state holders only when clicked, so it always sees the latest selection.
    val onGenerate = {
        generate(
            points = points,
            vm = vm,
            item = item,
            isVthredExist = isVthredExist,
            imageUri = imageUri,
            onProduct = onProduct,
            onTemplateToVideo = onTemplateToVideo
        )
    }

    Column(
        modifier = Modifier
            .padding(top = 24.dp)
            .fillMaxWidth()
            .navigationBarsPadding()
    ) {
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .weight(1f),
            contentPadding = PaddingValues(bottom = 12.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // The first lambda clears the single image and the last one flips between single-image
            // and two-bitmap mode.
            item {
                customImageSelect(
                    false,
                    isVthredExist.value,
                    imageUri.value,
                    { imageUri.value = null },
                    {
                        Analytics.logEvent("Creative", "AF_AddImage")
                        imagePicker(emptyList())
                    },
                    vm.baseBitmap,
                    vm.overlayBitmap,
                    {
                        Analytics.logEvent("Creative", "AF_AddImage")
                        baseBitmapPicker()
                    },
                    {
                        Analytics.logEvent("Creative", "AF_AddImage")
                        overlayBitmapPicker()
                    },
                    { isVthredExist.value = !isVthredExist.value }
                )
            }
            item {
                videoTemplateSelect(
                    galleryClass,
                    remember(vm) { LoadGalleryRef(vm) },
                    pagerFlow.value,
                    pagerState,
                    {
                        Analytics.logEvent("Creative", "AF_ExpandSize")
                        // Opens the full template dialog rendered below.
                        expanded.value = true
                    },
                    item.value,
                    { selected ->
                        onTemplateSelected(
                            vm = vm,
                            item = item,
                            imageUri = imageUri,
                            isVthredExist = isVthredExist,
                            selected = selected
                        )
                    }
                )
            }
        }

        // Single-image mode needs a picked image, otherwise both bitmaps must be set.
        val canGenerate = if (isVthredExist.value) {
            // Example: a type-5 template with only the base bitmap set takes the else branch and
            // stays disabled until the overlay bitmap is also set.
            !imageUri.value.isNullOrBlank() && item.value != null
        } else {
            vm.baseBitmap.bitmap != null && vm.overlayBitmap.bitmap != null && item.value != null
        }

        primaryGradientButton(
            text = stringResource(R.string.create),
            modifier = Modifier
                .padding(start = 16.dp, end = 16.dp, bottom = 20.dp)
                .fillMaxWidth()
                .height(54.dp),
            enabled = canGenerate,
            onClick = onGenerate
        )
    }

    // The dialog calls this with the tapped item's index, its group code and the item itself.
    val onRenderPage = { targetIndex: Int, selectedCode: String, selectedItem: VideoTemplateBean ->
        onPageReady(
            targetIndex = targetIndex,
            selectedCode = selectedCode,
            selectedItem = selectedItem,
            expanded = expanded,
            code = code,
            pagerFlow = pagerFlow,
            item = item,
            isVthredExist = isVthredExist,
            vm = vm,
            scope = scope,
            pagerState = pagerState
        )
    }

    videoTemplateSelectDialog(
        expanded.value,
        true,
        code.value,
        galleryClass,
        scope,
        vm::pagesFor,
        vm::loadTemplates,
        item.value,
        onRenderPage,
        { expanded.value = false }
    )

    // Runs once while the page is composed, and the collect never returns until the page leaves
    // composition. The collector reads item when each event arrives, so a save uses the template
    // selected at that moment.
    LaunchedEffect(Unit) {
        vm.loadTemplates()
        val collector = GalleryStateCollector(item, onTemplateToVideo)
        vm.eventFlow.collectLatest { event ->
            collector.handleResult(event)
        }
    }

    LaunchedEffect(galleryClass) {
        val state = galleryClass
        // The null check creates the flow only once, so later uiState changes never replace a flow
        // chosen by onPageReady.
        if (state is GalleryClassState.Success && pagerFlow.value == null) {
            var groupCode = code.value
            // Fall back to the first gallery class when no group was chosen yet.
            if (groupCode.isBlank()) {
                groupCode = state.data.first().code
            }
            // A group code saved across recreation is reused here, so the list reopens on that
            // group.
            pagerFlow.value = vm.pagesFor(groupCode)
        }
    }

    // Reading item during composition makes the next effect restart whenever the selection
    // changes.
    val itemSnapshot = readItem(item)

    // For type-5 templates the style image becomes the overlay bitmap, so the user only supplies
    // the base. Choosing another template cancels an unfinished load.
    LaunchedEffect(itemSnapshot) {
        if (item.value != null && item.value?.type == 5) {
            val styleUrl = item.value?.styleUrl
            if (styleUrl != null && styleUrl.isNotBlank()) {
                val bitmap = loadBitmap(ctx, ctx.imageLoader, item.value?.styleUrl)
                vm.overlayBitmap.updateBitmap(bitmap)
            }
        }
    }
}

fun createNullState(): MutableState<VideoTemplateBean?> = mutableStateOf(null)

fun createEmptyStringState(): MutableState<String> = mutableStateOf("")

fun createBooleanState(): MutableState<Boolean> = mutableStateOf(false)

fun createTrueState(): MutableState<Boolean> = mutableStateOf(true)

fun createNullableState(): MutableState<String?> = mutableStateOf(null)

/**
 * Reads item through a function so the value is taken during composition and can key the effect
 * above.
 */
private fun readItem(item: MutableState<VideoTemplateBean?>): VideoTemplateBean? = item.value

// Templates of type 2, 5 and 21 work on two bitmaps instead of a single image.
private fun isSingleImageTemplate(bean: VideoTemplateBean?): Boolean =
    bean?.type != 5 && bean?.type != 2 && bean?.type != 21

/**
 * Groups templates by the inputs they need. Null and every type other than 2, 5 and 21 share group
 * 4.
 */
private fun templateGroup(type: Int?): Int = when (type) {
    2 -> 1
    5 -> 2
    21 -> 3
    else -> 4
}

private fun onTemplateSelected(
    vm: TemplateViewModel2,
    item: MutableState<VideoTemplateBean?>,
    imageUri: MutableState<String?>,
    isVthredExist: MutableState<Boolean>,
    selected: VideoTemplateBean
) {
    // With nothing selected yet the old group is 4. Picking a type-2 template then clears the
    // inputs (4 vs 1), while picking type 7 after type 9 keeps them (4 vs 4).
    val oldGroup = templateGroup(item.value?.type)
    val newGroup = templateGroup(selected.type)
    // Switching to another kind of template drops the inputs picked so far.
    if (oldGroup != newGroup) {
        imageUri.value = null
        vm.baseBitmap.updateBitmap(null)
        vm.overlayBitmap.updateBitmap(null)
    }
    // The item is set before the mode is derived, so the mode follows the new template.
    item.value = selected
    isVthredExist.value = isSingleImageTemplate(item.value)
}

/**
 * Unlike onTemplateSelected, this path never clears inputs that were already picked.
 */
private fun onPageReady(
    targetIndex: Int,
    selectedCode: String,
    selectedItem: VideoTemplateBean,
    expanded: MutableState<Boolean>,
    code: MutableState<String>,
    pagerFlow: MutableState<Flow<PagingData<VideoTemplateBean>>?>,
    item: MutableState<VideoTemplateBean?>,
    isVthredExist: MutableState<Boolean>,
    vm: TemplateViewModel2,
    scope: CoroutineScope,
    pagerState: LazyListState
) {
    expanded.value = false
    code.value = selectedCode
    // Swaps the inline list to the chosen group's pages, and because the flow is then non-null the
    // galleryClass effect leaves it alone.
    pagerFlow.value = vm.pagesFor(selectedCode)
    item.value = selectedItem
    isVthredExist.value = isSingleImageTemplate(item.value)
    // animateScrollToItem suspends, so the scroll runs in the page's coroutine scope after the
    // state updates.
    scope.launch {
        ScrollPagerCoroutine(pagerState, targetIndex)()
    }
}

private fun generate(
    points: Long,
    vm: TemplateViewModel2,
    item: MutableState<VideoTemplateBean?>,
    isVthredExist: MutableState<Boolean>,
    imageUri: MutableState<String?>,
    onProduct: (String) -> Unit,
    onTemplateToVideo: (String, String?, VideoTemplateBean) -> Unit
) {
    Analytics.logEventWithValue("Creative", "AF_Style", item.value?.id ?: "")
    Analytics.logEvent("Creative", "AF_Create")
    // With no template or no pointsNum the cost defaults to 20. For example, 15 points against
    // that 20 goes to the product screen.
    val cost = item.value?.pointsNum ?: 20
    if (points < cost) {
        onProduct("MivoRa")
    } else if (isVthredExist.value) {
        // The double null check guarantees the !! reads on the next line succeed.
        if (item.value != null && imageUri.value != null) {
            onTemplateToVideo(imageUri.value!!, null, item.value!!)
        }
    } else {
        // The merge result comes back asynchronously through eventFlow and reaches
        // GalleryStateCollector.
        item.value?.let { vm.mergeAndUpload(it) }
    }
}
