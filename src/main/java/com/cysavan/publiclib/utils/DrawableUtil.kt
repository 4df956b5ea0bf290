/*
 * Resizes the drawables drawn beside a TextView's text and scales bitmap drawables to fixed pixel
 * sizes. For the TextView case, the width and height are converted with DensityUtil.dp2px, set as
 * bounds on one side's drawable, and written back with setCompoundDrawables.
 */
package com.cysavan.publiclib.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.widget.TextView

class DrawableUtil {
    companion object {
        const val LEFT = 0
        const val TOP = 1 //上
        const val RIGHT = 2 //右
        private const val BOTTOM = 3 //下

        /**
         * 修改图片大小
         */
        fun setRadioButtonDrawableSize(
            view: TextView,
            width: Float,
            height: Float,
            location: Int
        ) {
            val drawableWidth = DensityUtil.dp2px(view.context, width)
            val drawableHeight = DensityUtil.dp2px(view.context, height)
            var draws: Array<Drawable?> = view.compoundDrawables //0 left 1 top 2 right 3 bottom
            // Only the chosen side is written back and the other three get null, so drawables
            // already on those sides are removed. A location outside 0 to 3 changes nothing.
            when (location) {
                LEFT -> {
                    // Bounds start at the origin, as in (0, 0, 48, 48). setCompoundDrawables draws
                    // using these bounds, so they must be set before it is called. If that side
                    // has no drawable, null is written.
                    draws[0]?.setBounds(0, 0, drawableWidth, drawableHeight)
                    view.setCompoundDrawables(draws[0], null, null, null)
                }
                TOP -> {
                    draws[1]?.setBounds(0, 0, drawableWidth, drawableHeight)
                    view.setCompoundDrawables(null, draws[1], null, null)
                }
                RIGHT -> {
                    draws[2]?.setBounds(0, 0, drawableWidth, drawableHeight)
                    view.setCompoundDrawables(null, null, draws[2], null)
                }
                BOTTOM -> {
                    draws[3]?.setBounds(0, 0, drawableWidth, drawableHeight)
                    view.setCompoundDrawables(null, null, null, draws[3])
                }
            }
        }

        /**
         * Returns null for null input and returns any drawable that isn't a BitmapDrawable
         * unchanged. A bitmap is stretched to exactly sizeX by sizeY pixels without keeping its
         * aspect ratio: 100x50 becomes 40x40.
         */
        fun scaleImage(
            context: Context,
            image: Drawable?,
            sizeX: Int,
            sizeY: Int
        ): Drawable? {
            return if (null == image) {
                image
            } else if (image is BitmapDrawable) {
                val b: Bitmap = image.bitmap
                val bitmapResized =
                    Bitmap.createScaledBitmap(b, sizeX, sizeY, false)
                BitmapDrawable(context.resources, bitmapResized)
            } else {
                image
            }
        }
    }
}
