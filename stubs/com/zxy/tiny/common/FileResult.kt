// Stand-in for Tiny's FileResult: the outcome of compressing one image file, written from the app's
// callers (im/CompressOnSubscribe.kt, login/BaseImageFragment.kt).
package com.zxy.tiny.common

/** [outfile] is the compressed JPEG's path, or null when the source could not be compressed. */
class FileResult(val outfile: String?)
