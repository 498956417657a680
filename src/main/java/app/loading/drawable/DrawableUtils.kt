/*
 * Converts a background drawable into a GradientDrawable. A GradientDrawable comes back as the
 * same object, and a ColorDrawable becomes a new one filled with its color. Insets and state lists
 * are unwrapped, and any other type throws RuntimeException.
 */
package app.loading.drawable

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build

internal object DrawableUtils {

    fun toGradientDrawable(drawable: Drawable): GradientDrawable {
        return when (drawable) {
            is GradientDrawable -> drawable
            is ColorDrawable -> GradientDrawable().apply {
                this.setColor(drawable.color)
            }
            is InsetDrawable -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Recurses on the wrapped drawable, so an inset around a color or a shape works; a
                // null inner drawable throws.
                val inner = drawable.drawable?.let {
                    toGradientDrawable(it)
                }

                inner ?: throw RuntimeException("Error reading background... Use a shape or a color in xml!")
            } else {
                throw RuntimeException("Error reading background... Use a shape or a color in xml!")
            }
            is StateListDrawable -> if (drawable.current is GradientDrawable)
                drawable.current as GradientDrawable
            else
                throw RuntimeException("Error reading background... Use a shape or a color in xml!")
            else -> throw RuntimeException("Error reading background... Use a shape or a color in xml!")
        }
    }

}
