package app.components

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import net.engawapg.lib.zoomable.ZoomState
import kotlin.math.roundToInt

/**
 * Holds a bitmap, its target canvas size and a fit scale as Compose state, so composables that
 * read them recompose when they change.
 */
class ZoomedBitmap(
    maxZoom: Float = 5f
) {
    private val transform = ZoomState(maxZoom)

    private val width = mutableFloatStateOf(0f)
    private val height = mutableFloatStateOf(0f)
    private val scale = mutableFloatStateOf(1f)
    private val bitmapState = mutableStateOf<Bitmap?>(null)

    fun getBitmap(): Bitmap? = bitmapState.value
    @get:JvmName("bitmap")
    val bitmap: Bitmap? get() = bitmapState.value
    fun getWidth(): Float = width.floatValue
    fun getHeight(): Float = height.floatValue
    fun getScale(): Float = scale.floatValue
    fun getTransform(): ZoomState = transform

    /**
     * Returns a new [Bitmap] after applying transformations. The output size
     * is the same as the set size, so users need to ensure all initializations
     * and set their own specified values.
     */
    fun renderBitmap(): Bitmap? {
        // With no bitmap this returns null. Otherwise createBitmap throws if the width or height
        // rounds to 0, so the size must be set first.
        if(getBitmap() == null) return null
    // Create a new blank bitmap with the target size
        val outputBitmap = Bitmap.createBitmap(getWidth().roundToInt(), getHeight().roundToInt(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(outputBitmap)

        // Draw the bitmap scaled and centered
        canvas.apply {
            val paint = Paint()

            // The destination rect centers the scaled bitmap. For example, a 1000x800 canvas, a
            // 400x300 bitmap and scale 2 give a rect from 100,100 to 900,700.
            drawBitmap(
                getBitmap()!!,
                null,
                RectF(
                    (getWidth() - getScale() * getBitmap()!!.width) / 2,
                    (getHeight() - getScale() * getBitmap()!!.height) / 2,
                    (getWidth() - getScale() * getBitmap()!!.width) / 2 + getScale() * getBitmap()!!.width,
                    (getHeight() - getScale() * getBitmap()!!.height) / 2 + getScale() * getBitmap()!!.height
                ),
                paint
            )
        }


        // The second pass redraws the centered image into a bitmap of the same size, so anything
        // moved past the edges is cropped.
        val outputBitmap2 = Bitmap.createBitmap(getWidth().roundToInt(), getHeight().roundToInt(), Bitmap.Config.ARGB_8888)
        val canvas2 = Canvas(outputBitmap2)

        // Apply transformations (scale and translate)
        canvas2.translate(transform.offsetX, transform.offsetY)

        val matrix = Matrix()
        // The pivot is at the canvas center, so scaling keeps the center point fixed.
        matrix.setScale(
            transform.scale,
            transform.scale,
            getWidth() / 2,
            getHeight() / 2
        )

        // Draw the bitmap onto the output canvas
        canvas2.drawBitmap(
            outputBitmap, matrix, null
        )

        return outputBitmap2
    }

    /**
     * Sets the bitmap that will be shown inside the canvas. For automatic
     * scaling use [fitBitmap] instead.
     */
    fun setBitmap(bitmap: Bitmap?) {
        bitmapState.value = bitmap
    }

    /**
     * Sets the height of the canvas. This overrides the old height.
     */
    fun setHeight(height: Float) {
        this.height.floatValue = height
    }

    /**
     * Sets a custom scale for the image. This scale will be overwritten by
     * [fitBitmap] and [setSize].
     */
    fun setScale(scale: Float) {
        this.scale.floatValue = scale
    }

    /**
     * Sets the width of the canvas. This overrides the old width.
     */
    fun setWidth(width: Float) {
        this.width.floatValue = width
    }

    /**
     * Takes the smaller ratio so the whole bitmap fits. For example, a 1000x800 canvas and a
     * 400x300 bitmap give min(2.5, 2.67) = 2.5. No bitmap or a zero size resets the scale to 1.
     */
    fun updateBitmap(bitmap: Bitmap?) = fitBitmap(bitmap)

    fun fitBitmap(bitmap: Bitmap?){
        setBitmap(bitmap)
        if (bitmap == null) {
            this.setScale(1f)
        } else if (getWidth() == 0f || getHeight() == 0f) {
            setScale(1f)
        } else {
            setScale((getWidth()/bitmap.width).coerceAtMost(getHeight()/bitmap.height))
        }
        transform.scale
    }


    /**
     * Refits the scale to the current bitmap, discarding any custom scale.
     */
    fun setSize(width: Float, height: Float){
        setWidth(width)
        setHeight(height)
        if(getBitmap() != null)
            setScale((width/getBitmap()!!.width).coerceAtMost(height/getBitmap()!!.height))
    }
}
