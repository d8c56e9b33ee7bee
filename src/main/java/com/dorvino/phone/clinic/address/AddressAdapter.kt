/*
 * Binds each Address to one row of the address list, showing contact name, phone, address and a
 * default marker. Delete and edit taps go to a single listener registered through setCallback.
 */
package com.dorvino.phone.clinic.address

import android.majiaqi.lib.ui.recycle.adapter.XBaseAdapter
import android.majiaqi.lib.ui.recycle.holder.XViewHolder
import android.view.View
import android.view.ViewGroup

import com.dorvino.phone.R
import com.dorvino.phone.base.AdapterListener
import com.dorvino.phone.bean.Address

class AddressAdapter : XBaseAdapter<Address>() {

  /**
   * Stays null until setCallback is called, so taps made before then are silently ignored by the
   * safe call.
   */
  private var callback: AdapterListener<Address>? = null

  override fun getViewHolder(viewGroup: ViewGroup, viewType: Int): XViewHolder {
    return XViewHolder(buildHolderView(viewGroup, R.layout.address_adapter_vivew))
  }

  override fun onBindMyViewHolder(
      viewHolder: XViewHolder,
      data: Address,
      position: Int
  ) {

    viewHolder
        .setVisibility(R.id.defaultMarkedV, data.defaultAddress())
        .setText(R.id.customNameView, data.contactName)
        .setText(R.id.customTelView, data.contactPhone)
        .setText(R.id.customAddressView, data.contactAddress)
        .setOnClickListener(R.id.delView, View.OnClickListener {
            // Both buttons report through this same listener, so the receiver tells delete from
            // edit by the clicked view's id (delView or btnEditor), along with the row's item and
            // bound position.
            callback?.callback(it.id, data, position)
        })
        .setOnClickListener(R.id.btnEditor, View.OnClickListener {
            callback?.callback(it.id, data, position)
        })
  }

  fun setCallback(callback: AdapterListener<Address>) {
    this.callback = callback
  }

}
