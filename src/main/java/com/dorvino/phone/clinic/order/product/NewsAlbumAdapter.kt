package com.dorvino.phone.clinic.order.product

import android.content.Context
import android.majiaqi.lib.common.imp.ISimpleCallback
import android.majiaqi.lib.imageloader.ILFactory
import android.majiaqi.lib.imageloader.ILoader
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import com.dorvino.phone.R
import java.io.File

/**
 * Photo grid of local file paths (for a NoSlideGridView). While fewer than MAX_COUNT photos are
 * chosen, the last cell is the "add" cell (the host opens its picker on a tap of the last cell);
 * each photo's close button reports its path to the simple callback, which removes it and calls
 * update again.
 */
class NewsAlbumAdapter(private val context: Context) : BaseAdapter() {

    private var paths: List<String> = ArrayList()
    private var callback: ISimpleCallback<String>? = null
    private val options = ILoader.Options(R.color.baseBackground, R.color.baseBackground)

    fun update(paths: List<String>) {
        this.paths = ArrayList(paths)
        notifyDataSetChanged()
    }

    fun setSimpleCallback(callback: ISimpleCallback<String>) {
        this.callback = callback
    }

    private fun isAddCell(position: Int) = position == paths.size

    override fun getCount(): Int = if (paths.size < MAX_COUNT) paths.size + 1 else paths.size

    override fun getItem(position: Int): Any? = if (isAddCell(position)) null else paths[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView
            ?: LayoutInflater.from(context).inflate(R.layout.news_album_adapter_view, parent, false)
        val image = view.findViewById<ImageView>(R.id.albumImg)
        val remove = view.findViewById<ImageView>(R.id.btnRemove)
        if (isAddCell(position)) {
            image.scaleType = ImageView.ScaleType.CENTER
            image.setImageResource(R.drawable.ic_add)
            remove.visibility = View.GONE
        } else {
            val path = paths[position]
            image.scaleType = ImageView.ScaleType.CENTER_CROP
            ILFactory.getLoader().loadFile(image, File(path), options)
            remove.visibility = View.VISIBLE
            remove.setOnClickListener { callback?.result(path) }
        }
        return view
    }

    companion object {
        /** The most photos the grid takes (the pickers' setMaxCount(3)). */
        const val MAX_COUNT = 3
    }
}
