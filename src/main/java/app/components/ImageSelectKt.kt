/*
 * Builds the image and video pickers of a form. Each picker is a rounded card that shows an upload
 * placeholder, draws the chosen media over it, and offers a close button once something is set.
 * customImageSelect crossfades between the single picker, which loads an image from a URI through
 * Coil, and the dual picker, whose two halves each draw a ZoomedBitmap through
 * imageZoomableCapture. The dual picker animates its halves trading places when isDefaultPosition
 * flips, using a width it records during layout. Selection is left to callbacks, and only the dual
 * picker's close buttons change state directly, by clearing the bitmap on the ZoomedBitmap.
 */
package app.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.R
import coil.compose.rememberAsyncImagePainter
import net.engawapg.lib.zoomable.zoomable
import ui.theme.HintTextStyle
import ui.theme.LocalAppColors
import ui.theme.TitleTextStyle
import video.VideoPreviewPlayer as VideoPlayer

/**
 * Top-level picker. The caption row asks for a mode change through onIconClick, and the
 * singleImage flag picks which picker is shown. The caller owns that flag and the URI or bitmaps
 * behind both modes.
 */
@Composable
fun customImageSelect(
    isCaptionVisible: Boolean = true,
    singleImage: Boolean,
    singleImageUri: String?,
    onRemoveSingleClick: () -> Unit,
    onAddClick: () -> Unit,
    leftImage: ZoomedBitmap,
    rightImage: ZoomedBitmap,
    onPickLeft: () -> Unit,
    onPickRight: () -> Unit,
    onIconClick: () -> Unit,
) {
    Box(modifier = Modifier.fillMaxWidth()) {
        // With the caption hidden, the toggle row is gone as well, so the mode can only change
        // from outside this function.
        if (isCaptionVisible) {
            // Switch between single and dual image mode
            Row(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(end = 16.dp, bottom = 16.dp)
                    .clip(RoundedCornerShape(3.dp))
                    .clickable(onClick = onIconClick),
                horizontalArrangement = Arrangement.spacedBy(5.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Image(
                    painter = painterResource(R.drawable.ic_switch),
                    contentDescription = null,
                )
                // The label names the mode a tap would switch to: in single mode it reads the
                // dual-image string, and in dual mode the single-image string.
                Text(
                    text = stringResource(if (singleImage) R.string.dual_image else R.string.single_image),
                    color = LocalAppColors.current.accent,
                    fontSize = 16.sp,
                    fontWeight = FontWeight(510),
                )
            }
        }

        // Fades between the two modes whenever singleImage flips. The lambda's isSingle is used
        // so the outgoing layout keeps its own value during the fade.
        Crossfade(targetState = singleImage) { isSingle ->
            if (isSingle) {
                ImageUriSelect(
                    modifier = Modifier,
                    showTitle = isCaptionVisible,
                    title = stringResource(R.string.upload_image),
                    imageUri = singleImageUri,
                    onImageSelect = onAddClick,
                    onImageClear = onRemoveSingleClick,
                )
            } else {
                // The dual picker is used here without swapping. showSwap false hides the icon,
                // and isDefaultPosition is fixed to true with a no-op callback, so the offset
                // stays 0 and the halves never move.
                DualImageSelect(
                    title = stringResource(R.string.upload_images),
                    showTitle = isCaptionVisible,
                    showSwap = false,
                    isDefaultPosition = true,
                    onStateImagePositionChange = {},
                    state1 = leftImage,
                    state2 = rightImage,
                    onState1SelectImage = onPickLeft,
                    onState2SelectImage = onPickRight,
                )
            }
        }
    }
}

/**
 * Two side-by-side pickers, one per ZoomedBitmap. Both halves start at the left edge of the card
 * and are pushed into place by offsets derived from one animated value, so flipping
 * isDefaultPosition slides them past each other.
 */
@Composable
fun DualImageSelect(
    title: String = stringResource(R.string.dual_image),
    showTitle: Boolean = true,
    showSwap: Boolean = true,
    isDefaultPosition: Boolean,
    onStateImagePositionChange: () -> Unit,
    state1: ZoomedBitmap,
    state2: ZoomedBitmap,
    onState1SelectImage: () -> Unit,
    onState2SelectImage: () -> Unit,
) {
    // True only when neither state holds a bitmap. It is keyed on both current bitmaps, so the
    // derived value is rebuilt when either one is replaced or cleared. It only gates the swap
    // icon.
    val bothEmpty by remember(state1.getBitmap(), state2.getBitmap()) {
        derivedStateOf { state1.getBitmap() == null && state2.getBitmap() == null }
    }
    // Half the card width in dp, kept as state. It is 0 on the first composition and is written
    // from inside BoxWithConstraints once the width is known, which recomposes this function with
    // the real value.
    var halfWidth by remember { mutableStateOf(0f) }
    // Converted to pixels for the offsets; for example, 180dp at density 2 gives 360px.
    val halfWidthPx = with(LocalDensity.current) { halfWidth.dp.toPx() }
    // The extra shift used in the swapped position: one dp expressed in pixels.
    val dividerPx = with(LocalDensity.current) { 1.dp.toPx() }

    // Horizontal offset of the first image; the second one mirrors it, so both swap sides
    val transition = updateTransition(isDefaultPosition)
    // Animates with the default spring between 0 and halfWidthPx plus dividerPx. With 360px halves
    // at density 2, the swapped target is 362px.
    val offset by transition.animateFloat(
        transitionSpec = DefaultFloatSpecProvider,
        label = "FloatAnimation",
    ) { inDefaultPosition ->
        if (inDefaultPosition) 0f else halfWidthPx + dividerPx
    }

    Column(modifier = Modifier.padding(horizontal = 16.dp).fillMaxWidth()) {
        if (showTitle) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = title,
                    modifier = Modifier.weight(1f),
                    style = TitleTextStyle.copy(color = Color.White, fontWeight = FontWeight.Bold),
                )
                // The swap icon appears only when swapping is enabled and at least one image is
                // set.
                AnimatedVisibility(visible = !bothEmpty && showSwap) {
                    Image(
                        painter = painterResource(R.drawable.ic_swap),
                        contentDescription = null,
                        modifier = Modifier
                            .clip(RoundedCornerShape(4.dp))
                            .clickable(onClick = onStateImagePositionChange),
                    )
                }
            }
        }

        // The card keeps a 1.3 width-to-height ratio. Both halves fill its height and are clipped
        // to its rounded corners, which also crops a half while it slides past the edge.
        BoxWithConstraints(
            modifier = Modifier
                .clip(RoundedCornerShape(20.dp))
                .background(LocalAppColors.current.cardBackground, RoundedCornerShape(20.dp))
                .fillMaxWidth()
                .aspectRatio(1.3f),
        ) {
            // maxWidth in dp, halved; a 360dp card gives 180. Writing the state here feeds
            // halfWidthPx above on the next composition.
            halfWidth = maxWidth.value / 2

            // First half: it sits at x 0 in the default position and at halfWidthPx plus dividerPx
            // when swapped, so it ends on the right side.
            Box(
                modifier = Modifier
                    .width(halfWidth.dp)
                    .fillMaxHeight()
                    .offset { IntOffset(offset.toInt(), 0) },
            ) {
                ImageSelectBox(
                    modifier = Modifier.clip(RectangleShape).matchParentSize(),
                    title = stringResource(R.string.first_image),
                    onClick = onState1SelectImage,
                    state = state1,
                )
                // Called by its full name so that the scope-free AnimatedVisibility is used
                // instead of the ColumnScope extension from the enclosing Column.
                androidx.compose.animation.AnimatedVisibility(
                    visible = state1.getBitmap() != null,
                    modifier = Modifier.align(Alignment.TopEnd),
                ) {
                    // Clears the first bitmap on the state object directly, with no callback to
                    // the caller.
                    Image(
                        painter = painterResource(R.drawable.ic_close),
                        contentDescription = null,
                        modifier = Modifier
                            .clip(CircleShape)
                            .padding(10.dp)
                            .size(20.dp)
                            .clickable { state1.setBitmap(null) }
                            .align(Alignment.TopEnd),
                    )
                }
                // Zoom badge, shown while a bitmap is set; it has no click handler of its own.
                if (state1.getBitmap() != null) {
                    Image(
                        painter = painterResource(R.drawable.ic_zoom),
                        contentDescription = null,
                        modifier = Modifier
                            .clip(CircleShape)
                            .padding(6.dp)
                            .size(26.dp)
                            .align(Alignment.BottomEnd),
                    )
                }
            }

            // Centred in the card, so at rest it marks the boundary between the two halves.
            VerticalDivider(
                modifier = Modifier.align(Alignment.Center),
                thickness = 2.dp,
                color = LocalAppColors.current.divider,
            )

            // The second half mirrors the first. halfWidthPx minus offset places it at 360px by
            // default, and at 360 minus 362, or -2px, when swapped, which puts it on the left
            // edge.
            Box(
                modifier = Modifier
                    .width(halfWidth.dp)
                    .fillMaxHeight()
                    .offset { IntOffset(halfWidthPx.toInt() - offset.toInt(), 0) },
            ) {
                ImageSelectBox(
                    modifier = Modifier.clip(RectangleShape).matchParentSize(),
                    title = stringResource(R.string.second_image),
                    onClick = onState2SelectImage,
                    state = state2,
                )
                // Same pattern as the first half, but this close button clears state2.
                androidx.compose.animation.AnimatedVisibility(
                    visible = state2.getBitmap() != null,
                    modifier = Modifier.align(Alignment.TopEnd),
                ) {
                    Image(
                        painter = painterResource(R.drawable.ic_close),
                        contentDescription = null,
                        modifier = Modifier
                            .clip(CircleShape)
                            .padding(10.dp)
                            .size(20.dp)
                            .clickable { state2.setBitmap(null) }
                            .align(Alignment.TopEnd),
                    )
                }
                if (state2.getBitmap() != null) {
                    Image(
                        painter = painterResource(R.drawable.ic_zoom),
                        contentDescription = null,
                        modifier = Modifier
                            .clip(CircleShape)
                            .padding(6.dp)
                            .size(26.dp)
                            .align(Alignment.BottomEnd),
                    )
                }
            }
        }
    }
}

// Draws the image scaled by [scale] and centered in the available space
@Composable
private fun ScaledImage(
    modifier: Modifier,
    scale: Float,
    image: ImageBitmap,
) {
    // Spacer has no content of its own, so all drawing happens in the cache block and the
    // modifier's size sets the canvas.
    Spacer(
        modifier.drawWithCache {
            // Sizes and offsets are worked out in the cache block, which runs again when the draw
            // size changes rather than on every frame.
            val scaledWidth = scale * image.width
            val scaledHeight = scale * image.height
            // Centres the scaled image, and goes negative when the image is larger than the space.
            // Example: an 800x600 image at scale 0.5 in a 400x400 area becomes 400x300 with
            // dstOffset (0, 50).
            val dstOffset = IntOffset(
                ((size.width - scaledWidth) / 2).toInt(),
                ((size.height - scaledHeight) / 2).toInt(),
            )

            onDrawWithContent {
                // dstSize truncates the scaled width and height to whole pixels, matching the
                // truncated offset.
                drawImage(
                    image = image,
                    dstOffset = dstOffset,
                    dstSize = IntSize(scaledWidth.toInt(), scaledHeight.toInt()),
                )
            }
        }
    )
}

/**
 * Draws the bitmap held by a ZoomedBitmap with zoom gestures, filling the given modifier. Nothing
 * is drawn while the state has no bitmap, so whatever lies beneath shows through.
 */
@Composable
fun imageZoomableCapture(
    modifier: Modifier,
    bitmap: ZoomedBitmap,
) {
    // Copied to a local because state.getBitmap() is reassigned elsewhere, for example set to null by
    // the close buttons. A mutable property cannot be smart-cast.
    val state = bitmap
    val image = state.getBitmap()
    // While this is null nothing is drawn, so the upload placeholder in ImageSelectBox stays
    // visible.
    if (image != null) {
        BoxWithConstraints(modifier = modifier) {
            // Passes the container's width and height in pixels to the state on each pass of this
            // scope. These calls run before getTransform and getScale are read for the drawing
            // below.
            state.setSize(
                with(LocalDensity.current) { maxWidth.toPx() },
                with(LocalDensity.current) { maxHeight.toPx() },
            )
            // The Spacer is sized to the full constraints. The zoomable modifier applies gestures
            // through the object that getTransform returns, and the value of getScale multiplies
            // the bitmap's pixel size in ScaledImage.
            ScaledImage(
                modifier = Modifier.size(maxWidth, maxHeight).zoomable(state.getTransform()),
                scale = state.getScale(),
                image = image.asImageBitmap(),
            )
        }
    }
}

/**
 * Card content for a URI image: the clickable placeholder sits underneath, and the loaded image,
 * when a URI is given, is drawn over it at full size.
 */
@Composable
private fun ImageUriSelectBox(
    modifier: Modifier,
    showHint: Boolean = true,
    hint: String = stringResource(R.string.add_image),
    onClick: () -> Unit,
    imageUri: String?,
) {
    Box(modifier = modifier) {
        Box(
            modifier = Modifier.fillMaxSize().clickable(onClick = onClick),
            contentAlignment = Alignment.Center,
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Image(
                    painter = painterResource(R.drawable.ic_upload_image),
                    contentDescription = null,
                )
                // Callers pass showHint false once a URI is set, which leaves only the icon under
                // the image.
                if (showHint) {
                    Text(
                        text = hint,
                        modifier = Modifier.padding(horizontal = 6.dp),
                        textAlign = TextAlign.Center,
                        style = HintTextStyle.copy(
                            color = Color.White.copy(alpha = 0.4f),
                            fontWeight = FontWeight(510),
                        ),
                    )
                }
            }
        }
        // Only null is filtered here, so a blank URI still goes to the Coil painter, whereas
        // ImageUriSelect treats blank as empty.
        imageUri?.let {
            Image(
                painter = rememberAsyncImagePainter(model = it, contentScale = ContentScale.Fit),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Fit,
            )
        }
    }
}

/**
 * Single-image picker: a title, then a rounded card whose content depends on whether imageUri is
 * null or blank. Blank counts as no image for the hint, the click guard and the close button
 * alike.
 */
@Composable
fun ImageUriSelect(
    modifier: Modifier = Modifier,
    showTitle: Boolean = true,
    title: String = stringResource(R.string.select_image),
    hint: String = stringResource(R.string.select_image),
    imageUri: String?,
    aspectRatio: Float = 1.3f,
    onImageSelect: () -> Unit,
    onImageClear: () -> Unit,
) {
    Column(modifier = modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
        if (showTitle) {
            Text(
                text = title,
                modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp),
                style = TitleTextStyle.copy(color = Color.White, fontWeight = FontWeight.Bold),
            )
        }
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(20.dp))
                .background(LocalAppColors.current.cardBackground, RoundedCornerShape(20.dp))
                .fillMaxWidth()
                .aspectRatio(aspectRatio),
        ) {
            ImageUriSelectBox(
                modifier = Modifier.clip(RectangleShape).matchParentSize(),
                showHint = imageUri.isNullOrBlank(),
                hint = hint,
                // Selecting is only possible while no image is set
                onClick = { if (imageUri.isNullOrBlank()) onImageSelect() },
                imageUri = imageUri,
            )
            // The close button appears once a non-blank URI is set. Clearing is left to
            // onImageClear, so the card only changes after the caller updates imageUri.
            androidx.compose.animation.AnimatedVisibility(
                visible = !imageUri.isNullOrBlank(),
                modifier = Modifier.align(Alignment.TopEnd),
            ) {
                Image(
                    painter = painterResource(R.drawable.ic_close),
                    contentDescription = null,
                    modifier = Modifier
                        .clip(CircleShape)
                        .padding(10.dp)
                        .size(22.dp)
                        .clickable { onImageClear() },
                )
            }
        }
    }
}

/**
 * One half of the dual picker. The title serves as the placeholder hint, and imageZoomableCapture
 * is layered last so the bitmap covers the placeholder when one is present.
 */
@Composable
private fun ImageSelectBox(
    modifier: Modifier,
    title: String,
    onClick: () -> Unit,
    state: ZoomedBitmap,
) {
    Box(modifier = modifier) {
        Box(
            modifier = Modifier.fillMaxSize().clickable(onClick = onClick),
            contentAlignment = Alignment.Center,
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Image(
                    painter = painterResource(R.drawable.ic_upload_image),
                    contentDescription = null,
                )
                Text(
                    text = title,
                    modifier = Modifier.padding(horizontal = 6.dp),
                    textAlign = TextAlign.Center,
                    style = HintTextStyle.copy(
                        color = Color.White.copy(alpha = 0.4f),
                        fontWeight = FontWeight(510),
                    ),
                )
            }
        }
        // Added after the clickable placeholder, so it is drawn on top and fills the same box.
        imageZoomableCapture(Modifier.fillMaxSize(), state)
    }
}

/**
 * Video picker card with a 1.5 ratio. The placeholder calls onClick, a preview player covers it
 * once videoUri is non-blank, and the close button calls onReset, which leaves clearing the URI to
 * the caller.
 */
@Composable
fun videoUriSelect(
    videoUri: String?,
    onClick: () -> Unit,
    onReset: () -> Unit,
) {
    Box(
        modifier = Modifier
            .padding(horizontal = 16.dp)
            .clip(RoundedCornerShape(20.dp))
            .background(LocalAppColors.current.cardBackground, RoundedCornerShape(20.dp))
            .fillMaxWidth()
            .aspectRatio(1.5f),
    ) {
        Box(
            modifier = Modifier.fillMaxSize().clickable(onClick = onClick),
            contentAlignment = Alignment.Center,
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Image(
                    painter = painterResource(R.drawable.ic_upload_video),
                    contentDescription = null,
                )
                Text(
                    text = stringResource(R.string.upload_video),
                    modifier = Modifier.padding(horizontal = 6.dp),
                    textAlign = TextAlign.Center,
                    style = HintTextStyle.copy(
                        color = Color.White.copy(alpha = 0.4f),
                        fontWeight = FontWeight(510),
                    ),
                )
            }
        }
        // Null and blank both count as no video, so the player is never created for an empty
        // string.
        if (!videoUri.isNullOrBlank()) {
            VideoPlayer(videoUri, modifier = Modifier.fillMaxSize())
        }
        // No Column encloses this Box, so the plain name already resolves to the scope-free
        // AnimatedVisibility.
        AnimatedVisibility(
            visible = !videoUri.isNullOrBlank(),
            modifier = Modifier.align(Alignment.TopEnd),
        ) {
            Image(
                painter = painterResource(R.drawable.ic_close),
                contentDescription = null,
                modifier = Modifier
                    .clip(CircleShape)
                    .padding(5.dp)
                    .size(22.dp)
                    .clickable(onClick = onReset)
                    .align(Alignment.BottomEnd),
            )
        }
    }
}
