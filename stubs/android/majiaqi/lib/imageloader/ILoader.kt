// Stand-in for android.majiaqi.lib ILoader: the image loading interface and its options,
// written from the app's callers. The working loader (GlideLoader) hands on to Glide.
package android.majiaqi.lib.imageloader

import android.widget.ImageView
import java.io.File

interface ILoader {
    fun loadNet(target: ImageView, url: String?, options: Options)

    fun loadFile(target: ImageView, file: File, options: Options)

    fun loadCircle(url: String?, target: ImageView, options: Options)

    fun loadCorner(url: String?, target: ImageView, radius: Int, options: Options)

    /** Placeholder and error drawables (0 = none), an optional scale type and a circle crop. */
    class Options(val loadingResId: Int, loadErrorResId: Int) {
        var errorResId: Int = loadErrorResId
            private set
        var scale: ImageView.ScaleType? = null
            private set
        var circle: Boolean = false
            private set

        fun scaleType(type: ImageView.ScaleType): Options = apply { scale = type }

        fun setScaleType(type: ImageView.ScaleType) {
            scale = type
        }

        fun setLoadErrorResId(resId: Int) {
            errorResId = resId
        }

        fun asCircle(): Options = apply { circle = true }

        companion object {
            @JvmStatic
            fun defaultOptions(): Options = Options(0, 0)
        }
    }
}
