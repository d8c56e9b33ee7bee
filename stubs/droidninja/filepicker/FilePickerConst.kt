// Stand-in for droidninja FilePicker's constants: the request code and result extra the app's
// onActivityResult handlers rely on (233, "SELECTED_PHOTOS"), written from the app's callers.
package droidninja.filepicker

object FilePickerConst {
    const val REQUEST_CODE_PHOTO = 233
    const val KEY_SELECTED_MEDIA = "SELECTED_PHOTOS"
}
