/*
 * Binds Knowledge items to knowledge_adapter_view rows, showing the recipe name plus effect and
 * usage under fixed bracketed labels.
 */
package com.dorvino.phone.clinic.knowledge

import android.majiaqi.lib.ui.recycle.adapter.XBaseAdapter
import android.majiaqi.lib.ui.recycle.holder.XViewHolder
import android.view.ViewGroup

import com.dorvino.phone.R
import com.dorvino.phone.bean.Knowledge

class KnowledgeAdapter : XBaseAdapter<Knowledge>() {
    override fun getViewHolder(viewGroup: ViewGroup, viewType: Int): XViewHolder {
        return XViewHolder(buildHolderView(viewGroup, R.layout.knowledge_adapter_view))
    }

    override fun onBindMyViewHolder(viewHolder: XViewHolder, data: Knowledge, position: Int) {
        // Null fields show as empty text, while the effect and usage labels are always shown, even
        // with no value.
        viewHolder.setText(R.id.name, data.recipeAme ?: "")
            .setText(R.id.effect, "【功效】" + (data.effect ?: ""))
            .setText(R.id.doMethod, "【用法】" + (data.doMethod ?: ""))
    }
}
