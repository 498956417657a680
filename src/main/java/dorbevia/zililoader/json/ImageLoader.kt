/*
 * Loads images from a URL into an ImageView with Glide, center-cropping each one. loadImage can
 * round the corners and shows a placeholder drawable while loading. loadCroppedImage shows a
 * circular image and sets no placeholder.
 */
package dorbevia.zililoader.json

import android.content.Context
import android.widget.ImageView
import dorbevia.zililoader.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

object ImageLoader {
    /**
     * 加载图片，cornerRadius 大于 0 时额外附加圆角变换
     */
    fun loadImage(
        context: Context,
        imageView: ImageView,
        url: String,
        cornerRadius: Int = 0
    ) {
        // A zero or negative radius skips the rounded-corner transform. Both branches apply CenterCrop()
        // and show the same placeholder.
        val request = if (cornerRadius > 0) {
            // CenterCrop runs before RoundedCorners, so the corners are cut from the cropped
            // bitmap; the radius is in pixels, and UiUtils.dp2px can convert dp values.
            Glide.with(context).load(url)
                .transform(CenterCrop(), RoundedCorners(cornerRadius))
                .placeholder(R.drawable.iv_place_holder)
        } else {
            Glide.with(context).load(url)
                .transform(CenterCrop())
                .placeholder(R.drawable.iv_place_holder)
        }
        // into() starts the load; Glide ties the request to the lifecycle of the context passed to
        // Glide.with.
        request.into(imageView)
    }

    /**
     * 加载图片并应用 circleCropTransform() 请求选项
     */
    fun loadCroppedImage(
        context: Context,
        imageView: ImageView,
        url: String
    ) {
        Glide.with(context).load(url)
            .transform(CenterCrop())
            .apply(RequestOptions.circleCropTransform())
            .into(imageView)
    }
}
