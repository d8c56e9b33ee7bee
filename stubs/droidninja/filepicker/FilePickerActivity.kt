// Stand-in for droidninja FilePicker's picker screen: lists the device's images (MediaStore plus
// the public Pictures/DCIM/Download folders) in a grid, lets the user tick up to maxCount and
// returns their absolute paths under "SELECTED_PHOTOS". Written from the app's callers.
// Must be declared in the app manifest.
package droidninja.filepicker

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import java.io.File

/**
 * This stub lists images only, in a plain three-column grid with a done button. The library's
 * picker can also show videos, documents, a camera tile and a folder view, and the builder's
 * matching options do nothing here.
 */
class FilePickerActivity : Activity() {

    private var maxCount = 9
    private var showGifs = true
    private val photos = ArrayList<String>()
    private val selected = ArrayList<String>()
    private lateinit var doneButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        val theme = intent.getIntExtra(EXTRA_THEME, 0)
        if (theme != 0) setTheme(theme)
        super.onCreate(savedInstanceState)
        requestedOrientation = intent.getIntExtra(EXTRA_ORIENTATION, -1)
        maxCount = intent.getIntExtra(EXTRA_MAX_COUNT, 9)
        showGifs = intent.getBooleanExtra(EXTRA_SHOW_GIFS, true)

        photos.addAll(findImages())
        intent.getStringArrayListExtra(EXTRA_SELECTED)?.forEach {
            if (it in photos && it !in selected && selected.size < maxCount) selected.add(it)
        }

        val title = TextView(this).apply {
            text = intent.getStringExtra(EXTRA_TITLE) ?: "选择图片"
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            setTextColor(Color.BLACK)
        }
        doneButton = Button(this).apply { setOnClickListener { finishWithResult() } }
        val bar = LinearLayout(this).apply {
            gravity = Gravity.CENTER_VERTICAL
            setPadding(dp(16), dp(4), dp(8), dp(4))
            addView(title, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            addView(doneButton)
        }
        val grid = RecyclerView(this).apply {
            layoutManager = GridLayoutManager(this@FilePickerActivity, COLUMNS)
            adapter = PhotoAdapter()
        }
        val empty = TextView(this).apply {
            text = "没有找到图片"
            gravity = Gravity.CENTER
            visibility = if (photos.isEmpty()) View.VISIBLE else View.GONE
        }
        val body = FrameLayout(this).apply {
            addView(grid, FrameLayout.LayoutParams(-1, -1))
            addView(empty, FrameLayout.LayoutParams(-1, -1))
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            addView(bar, LinearLayout.LayoutParams(-1, -2))
            addView(body, LinearLayout.LayoutParams(-1, 0, 1f))
        })
        updateDoneButton()
    }

    /** MediaStore images first (newest first), then files found only in the public folders. */
    private fun findImages(): List<String> {
        val found = LinkedHashSet<String>()
        contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            arrayOf(MediaStore.Images.Media.DATA), null, null,
            MediaStore.Images.Media.DATE_ADDED + " DESC"
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                val path = cursor.getString(0) ?: continue
                if (isImage(path) && File(path).isFile) found.add(path)
            }
        }
        // Besides MediaStore, this stub also walks the public Pictures, DCIM and Download folders
        // on disk, so it can list files that MediaStore has not indexed. The library builds its
        // list from MediaStore queries alone.
        val folders = listOf(
            Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DCIM, Environment.DIRECTORY_DOWNLOADS
        ).map { Environment.getExternalStoragePublicDirectory(it) }
        folders.flatMap { dir -> dir.walkTopDown().filter { it.isFile && isImage(it.name) }.toList() }
            .sortedByDescending { it.lastModified() }
            .forEach { found.add(it.absolutePath) }
        return found.toList()
    }

    private fun isImage(name: String): Boolean {
        val ext = name.substringAfterLast('.', "").lowercase()
        return ext in IMAGE_EXTENSIONS || (showGifs && ext == "gif")
    }

    private fun toggle(path: String) {
        when {
            path in selected -> selected.remove(path)
            selected.size < maxCount -> selected.add(path)
            maxCount == 1 -> { selected.clear(); selected.add(path) }
            else -> {
                Toast.makeText(this, "最多只能选择${maxCount}张", Toast.LENGTH_SHORT).show()
                return
            }
        }
        updateDoneButton()
    }

    private fun updateDoneButton() {
        doneButton.text = "完成(${selected.size}/$maxCount)"
    }

    private fun finishWithResult() {
        setResult(RESULT_OK, Intent().putStringArrayListExtra(FilePickerConst.KEY_SELECTED_MEDIA, ArrayList(selected)))
        finish()
    }

    private fun dp(value: Int) = (value * resources.displayMetrics.density).toInt()

    private inner class PhotoHolder(val image: ImageView, val check: CheckBox, root: View) :
        RecyclerView.ViewHolder(root)

    private inner class PhotoAdapter : RecyclerView.Adapter<PhotoHolder>() {
        override fun getItemCount() = photos.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoHolder {
            val size = parent.resources.displayMetrics.widthPixels / COLUMNS
            val image = ImageView(parent.context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
            val check = CheckBox(parent.context).apply { isClickable = false; isFocusable = false }
            val root = FrameLayout(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(-1, size)
                setPadding(dp(1), dp(1), dp(1), dp(1))
                addView(image, FrameLayout.LayoutParams(-1, -1))
                addView(check, FrameLayout.LayoutParams(-2, -2, Gravity.TOP or Gravity.END))
            }
            return PhotoHolder(image, check, root)
        }

        override fun onBindViewHolder(holder: PhotoHolder, position: Int) {
            val path = photos[position]
            Glide.with(holder.image).load(File(path)).centerCrop().into(holder.image)
            holder.check.isChecked = path in selected
            holder.itemView.setOnClickListener {
                toggle(path)
                notifyDataSetChanged()
            }
        }
    }

    companion object {
        internal const val EXTRA_MAX_COUNT = "droidninja.filepicker.MAX_COUNT"
        internal const val EXTRA_SELECTED = "droidninja.filepicker.SELECTED"
        internal const val EXTRA_THEME = "droidninja.filepicker.THEME"
        internal const val EXTRA_TITLE = "droidninja.filepicker.TITLE"
        internal const val EXTRA_SHOW_GIFS = "droidninja.filepicker.SHOW_GIFS"
        internal const val EXTRA_ORIENTATION = "droidninja.filepicker.ORIENTATION"
        private const val COLUMNS = 3
        private val IMAGE_EXTENSIONS = setOf("jpg", "jpeg", "png", "webp", "bmp")
    }
}
