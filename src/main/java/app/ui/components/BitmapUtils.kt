/*
 * Combines two bitmaps side by side into a new ARGB_8888 bitmap. The source bitmaps are only read.
 */
package app.ui.components

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.RectF
import android.util.Log
import kotlin.math.max
import kotlin.math.roundToInt

object BitmapUtils {

fun joinBitmapsHorizontally(bitmap1: Bitmap, bitmap2: Bitmap): Bitmap {

    // Create a new bitmap with the combined width and height
    val combinedBitmap = Bitmap.createBitmap(
        bitmap1.width + bitmap2.width,
        max(bitmap1.height, bitmap2.height),
        Bitmap.Config.ARGB_8888
    )

    // Create a canvas to draw the bitmaps on
    val canvas = Canvas(combinedBitmap)

    // Draw the bitmaps on the canvas
    canvas.drawBitmap(bitmap1, null, Rect(0, 0, combinedBitmap.width / 2, combinedBitmap.height), null)
    // The split is at half the combined width, not at bitmap1's width, and both images fill the
    // full height. Example: 100x50 and 300x80 give a 400x80 canvas; bitmap1 is stretched into
    // 0..200 by 0..80.
    canvas.drawBitmap(
        bitmap2,
        null,
        Rect(combinedBitmap.width / 2, 0, combinedBitmap.width, combinedBitmap.height),
        null
    )

    // Return the combined bitmap
    return combinedBitmap
}

/**
 * Scales each bitmap to a 640 px wide column while keeping its aspect ratio. It then centers each
 * one vertically on a 1280 px wide canvas as tall as the taller scaled image.
 */
fun joinBitmapsScaled(bitmap1: Bitmap, bitmap2: Bitmap): Bitmap {
    val size = 640f

    //先scale
    val scale1 = size / bitmap1.width
    val scale2 = size / bitmap2.width
    // Example: a 320x480 bitmap1 scales by 2 to a height of 960, and a 1280x720 bitmap2 scales by
    // 0.5 to a height of 360.
    val bitmapHeight1 = scale1 * bitmap1.height
    val bitmapHeight2 = scale2 * bitmap2.height

    Log.i("TAG", "appendTwoBitmap2:" + scale1 + " " + scale2 + " " + bitmapHeight1 + " " + bitmapHeight2)

    val finalBitmap = Bitmap.createBitmap(
        1280,
        max(bitmapHeight1, bitmapHeight2).roundToInt(),
        Bitmap.Config.ARGB_8888
    )
    val canvas = Canvas(finalBitmap)
    // Continuing the example, the canvas is 960 tall, so top1 is 0 and top2 is (960 - 360) / 2 =
    // 300.
    val top1 = (finalBitmap.height - bitmapHeight1) / 2f
    canvas.drawBitmap(bitmap1, null, RectF(0f, top1, size, top1 + bitmapHeight1), null)


    val top2 = (finalBitmap.height - bitmapHeight2) / 2f
    canvas.drawBitmap(
        bitmap2,
        null,
        RectF(640f, top2, size * 2f, top2 + bitmapHeight2),
        null
    )
    return finalBitmap
}
}
