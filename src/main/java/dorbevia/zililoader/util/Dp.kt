package dorbevia.zililoader.util

import android.content.res.Resources
import android.util.TypedValue

/**
 * Uses the system display metrics, not the context's. For example, 8.dpToPx() at density 2.0 gives
 * 16f.
 */
fun Number.dpToPx(): Float = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        this.toFloat(),
        Resources.getSystem().displayMetrics
    )
