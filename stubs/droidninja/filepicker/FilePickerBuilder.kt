// Stand-in for droidninja FilePicker's FilePickerBuilder: collects the picker options and starts
// FilePickerActivity for request code 233, written from the app's callers.
package droidninja.filepicker

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment

class FilePickerBuilder private constructor() {

    private var maxCount = 9
    private var selectedFiles = ArrayList<String>()
    private var theme = 0
    private var title: String? = null
    private var showGifs = true
    private var orientation = -1

    fun setMaxCount(maxCount: Int) = apply { this.maxCount = maxCount }

    /** Paths that start ticked (only those the picker lists are kept). */
    fun setSelectedFiles(selectedFiles: ArrayList<String>) = apply { this.selectedFiles = ArrayList(selectedFiles) }

    fun setActivityTheme(theme: Int) = apply { this.theme = theme }

    fun setActivityTitle(title: String) = apply { this.title = title }

    fun showGifs(show: Boolean) = apply { showGifs = show }

    fun withOrientation(orientation: Int) = apply { this.orientation = orientation }

    // Accepted for the callers' chains; this stand-in always lists images only, without camera
    // tile, folder view or select-all.
    fun enableVideoPicker(enable: Boolean) = this
    fun enableCameraSupport(enable: Boolean) = this
    fun showFolderView(show: Boolean) = this
    fun enableSelectAll(enable: Boolean) = this
    fun enableImagePicker(enable: Boolean) = this
    fun setCameraPlaceholder(drawable: Int) = this

    fun pickPhoto(context: Activity) {
        context.startActivityForResult(intent(context), FilePickerConst.REQUEST_CODE_PHOTO)
    }

    fun pickPhoto(fragment: Fragment) {
        fragment.startActivityForResult(intent(fragment.requireContext()), FilePickerConst.REQUEST_CODE_PHOTO)
    }

    private fun intent(context: Context) = Intent(context, FilePickerActivity::class.java)
        .putExtra(FilePickerActivity.EXTRA_MAX_COUNT, maxCount)
        .putStringArrayListExtra(FilePickerActivity.EXTRA_SELECTED, selectedFiles)
        .putExtra(FilePickerActivity.EXTRA_THEME, theme)
        .putExtra(FilePickerActivity.EXTRA_TITLE, title)
        .putExtra(FilePickerActivity.EXTRA_SHOW_GIFS, showGifs)
        .putExtra(FilePickerActivity.EXTRA_ORIENTATION, orientation)

    companion object {
        /** Kotlin property form, `FilePickerBuilder.instance`; each access gives a fresh builder. */
        @get:JvmName("instance")
        val instance: FilePickerBuilder
            get() = FilePickerBuilder()

        /** Method form, `FilePickerBuilder.getInstance()`. */
        @JvmStatic
        fun getInstance(): FilePickerBuilder = FilePickerBuilder()
    }
}
