/*
 * Builds image loader options that show the baseBackground colour while an image loads and when
 * loading fails.
 */
package com.dorvino.phone.im

import android.majiaqi.lib.imageloader.ILoader
import com.dorvino.phone.R

internal object DefaultLoaderOptions : ()-> ILoader.Options {
    override fun invoke(): ILoader.Options {
        return ILoader.Options(
            loadingResId = R.color.baseBackground,
            loadErrorResId = R.color.baseBackground
        )
    }
}
