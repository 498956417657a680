package dorbevia.zililoader.json

import android.content.Context
import android.widget.ImageView
import dorbevia.zililoader.R
import com.bumptech.glide.load.q.c.g
import com.bumptech.glide.load.q.c.u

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
        // A zero or negative radius skips the rounded-corner transform. Both branches apply g()
        // and show the same placeholder.
        val request = if (cornerRadius > 0) {
            c.b.a.c_2.t(context).h(url)
                .d0(g(), u(cornerRadius))
                .Q(R.drawable.iv_place_holder)
        } else {
            c.b.a.c_2.t(context).h(url)
                .Z(g())
                .Q(R.drawable.iv_place_holder)
        }
        // The request only starts when it is bound to the view.
        request.q0(imageView)
    }

    /**
     * 加载图片并应用 f0() 请求选项
     */
    fun loadCroppedImage(
        context: Context,
        imageView: ImageView,
        url: String
    ) {
        c.b.a.c_2.t(context).h(url)
            .Z(g())
            .a(c.b.a.q.f_2.f0())
            .q0(imageView)
    }
}
