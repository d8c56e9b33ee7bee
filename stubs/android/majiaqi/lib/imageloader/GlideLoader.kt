// Stand-in for android.majiaqi.lib's Glide-backed ILoader, written from the app's callers.
package android.majiaqi.lib.imageloader

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import java.io.File

internal object GlideLoader : ILoader {
    override fun loadNet(target: ImageView, url: String?, options: ILoader.Options) =
        load(target, url, options, null)

    override fun loadFile(target: ImageView, file: File, options: ILoader.Options) =
        load(target, file, options, null)

    override fun loadCircle(url: String?, target: ImageView, options: ILoader.Options) =
        load(target, url, options, CircleCrop())

    override fun loadCorner(url: String?, target: ImageView, radius: Int, options: ILoader.Options) =
        load(target, url, options, RoundedCorners(radius))

    private fun load(target: ImageView, model: Any?, options: ILoader.Options, shape: BitmapTransformation?) {
        options.scale?.let { target.scaleType = it }
        var request = RequestOptions().placeholder(options.loadingResId).error(options.errorResId)
        val transform = shape ?: if (options.circle) CircleCrop() else null
        if (transform != null) request = request.transform(transform)
        Glide.with(target).load(model).apply(request).into(target)
    }
}
