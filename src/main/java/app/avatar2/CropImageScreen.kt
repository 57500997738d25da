/*
 * Builds a photo-crop screen: a top bar, a 3:4 portrait crop frame showing a zoomable bitmap with
 * rule-of-thirds lines, and a button that asks the view model to upload the crop. The frame writes
 * its bounds into a shared MutableState<Rect?>, and the enclosing box's draw modifier reads that
 * state to dim everything outside the frame. Results come back through the view model's event
 * flow: success passes the route's template and the event's path to onContinue, and failure shows
 * a toast. The frame's size comes from the box's constraints through the cropSize extension.
 */
package app.avatar2

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.layout.boundsInParent
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.fennovia.data.model.VideoTemplateBean
import app.components.ZoomedBitmap
import app.components.imageZoomableCapture
import app.res.ids.StringIds
import app.res.strings.Strings
import app.ui.components.LoadingDialog
import app.ui.components.primaryGradientButton
import app.ui.components.showToast
import app.ui.components.topBar
import ui.theme.LocalAppColors
import ui.theme.primaryGradient
import kotlinx.coroutines.flow.collectLatest

@Composable
fun CropImageScreen(
    viewModel: CropImageViewModel = hiltViewModel(),
    onBack: () -> Unit,
    onContinue: (VideoTemplateBean, String) -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(LocalAppColors.current.background)
            .systemBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        topBar(viewModel.route.videoTemplate.title, onBack = onBack)
        ImageCropView(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            isProcessing = viewModel.isProcessing,
            bitmap = viewModel.croppedImage,
            onCropClick = viewModel::uploadCroppedImage
        )
    }
    // Sits outside the Column, so it takes no space in the screen's vertical layout and follows
    // isSaving, which is separate from the isProcessing spinner inside the frame.
    LoadingDialog(viewModel.isSaving)

    // Keyed on Unit, so collection starts once when the screen enters composition and is not
    // restarted by recomposition.
    LaunchedEffect(key1 = Unit) {
        // collectLatest cancels the handling of an earlier event when a newer one arrives.
        viewModel.eventFlow.collectLatest { event ->
            if (event is CropEvent.Success) {
                onContinue(viewModel.route.videoTemplate, event.path)
            } else if (event is CropEvent.Failure) {
                showToast(StringIds.cropFailed)
            }
        }
    }
}

@Composable
fun ImageCropView(
    modifier: Modifier,
    isProcessing: Boolean,
    bitmap: ZoomedBitmap,
    onCropClick: () -> Unit
) {
    // Starts null, so the overlay draws no dimming until the frame has been positioned at least
    // once.
    val cropRect = remember { mutableStateOf<Rect?>(null) }
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The rectangle clip keeps a zoomed or panned image from drawing outside this area, such
        // as over the crop button.
        Column(
            modifier = Modifier
                .clip(RectangleShape)
                .weight(1f)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The overlay is drawn on this box, and the frame reports boundsInParent, so the frame
            // must stay a direct child of this box for the hole in the overlay to line up with it.
            BoxWithConstraints(
                modifier = Modifier
                    .fillMaxSize()
                    .drawCropOverlay(cropRect),
                contentAlignment = Alignment.Center,
                propagateMinConstraints = false
            ) {
                drawCropGrid(isProcessing, cropRect, bitmap)
            }
        }

        primaryGradientButton(
            text = stringResource(id = Strings.cropButton),
            modifier = Modifier
                .padding(16.dp)
                .height(44.dp)
                .fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            brush = primaryGradient,
            enabled = true,
            onClick = onCropClick
        )
    }
}

@Composable
private fun BoxWithConstraintsScope.drawCropGrid(
    isProcessing: Boolean,
    cropRect: MutableState<Rect?>,
    bitmap: ZoomedBitmap
) {
    // Keyed on maxWidth and maxHeight because the frame size is derived from both.
    val cropBoxSize by remember(maxWidth, maxHeight) { derivedStateOf { cropSize } }

    // The crop frame; its bounds drive the dimmed overlay drawn around it
    Box(
        modifier = Modifier
            .border(1.dp, Color.White, RectangleShape)
            .size(cropBoxSize)
            .onGloballyPositioned { cropRect.value = it.boundsInParent() }
    ) {
        // Fills the frame, so the area the user zooms and pans is exactly the framed area.
        imageZoomableCapture(
            modifier = Modifier.matchParentSize(),
            bitmap = bitmap
        )

        // A bias from -1 to 1 spreads the child across the free space, so -1/3 places the line at
        // one third of the width. For example, in a 240dp frame with a 1dp line, the offset is
        // (240 − 1) / 2 × (1 − 1/3) ≈ 79.7dp.
        VerticalDivider(
            modifier = Modifier.align(BiasAlignment(-1 / 3f, 0f)),
            color = Color.White
        )

        VerticalDivider(
            modifier = Modifier.align(BiasAlignment(1 / 3f, 0f)),
            color = Color.White
        )

        HorizontalDivider(
            modifier = Modifier.align(BiasAlignment(0f, -1 / 3f)),
            color = Color.White
        )

        HorizontalDivider(
            modifier = Modifier.align(BiasAlignment(0f, 1 / 3f)),
            color = Color.White
        )
    }

    // Drawn as a sibling of the frame, so the box's centre alignment places the spinner over the
    // middle of the image.
    if (isProcessing) {
        CircularProgressIndicator(
            modifier = Modifier.size(26.dp),
            color = Color.Black,
            strokeWidth = 4.dp
        )
    }
}

/**
 * Draws the content first and the dimming after it, so the overlay sits on top of the image.
 */
private fun Modifier.drawCropOverlay(cropRect: MutableState<Rect?>): Modifier = drawWithContent {
    drawContent()

    cropRect.value?.let {
        val overlayPath = Path().apply { addRoundRect(RoundRect(it, CornerRadius(1.dp.toPx()))) }
        // ClipOp.Difference removes the frame's 1dp-rounded rectangle from the drawable area, so
        // only the region outside the frame is darkened.
        clipPath(overlayPath, clipOp = ClipOp.Difference) {
            val backgroundColor = Color.Black.copy(alpha = 0.65f)
            drawRect(color = backgroundColor, size = size)
        }
    }
}

/**
 * For example, with maxWidth 360dp and maxHeight 600dp, the padded width is 328dp, the height is
 * min(437.3, 600) = 437.3dp and the width is 328dp. With maxHeight 400dp, the height is 400dp and
 * the width is 300dp. The width therefore never exceeds the padded width.
 */
private val BoxWithConstraintsScope.cropSize: DpSize
    get() {
        // Subtracts 16dp on each side.
        val paddedWidth = maxWidth - 32.dp
        // Height is 4/3 of the padded width, capped at the available height, giving a 3:4
        // portrait frame that fits inside the area.
        val height = minOf(paddedWidth.times(1.3333334f), maxHeight)
        val width = height.times(0.75f)

        return DpSize(
            width = width,
            height = height
        )
    }
