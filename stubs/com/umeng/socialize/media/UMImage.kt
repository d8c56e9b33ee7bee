// Stand-in for Umeng share's UMImage: an image from the app's resources, used as a share thumbnail.
package com.umeng.socialize.media

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

class UMImage(private val context: Context, private val resId: Int) {
    internal fun toBitmap(): Bitmap? = BitmapFactory.decodeResource(context.resources, resId)
}
