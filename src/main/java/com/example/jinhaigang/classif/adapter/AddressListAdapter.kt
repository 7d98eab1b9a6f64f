/*
 * Binds each AddresBean to an address-list row and sends taps on three controls to callbacks set
 * by the caller. The row shows the default wording and a checked CheckBox only when iszhu is 1.
 * The adapter changes no data itself, so a new default appears only after the caller updates the
 * items and rebinds.
 */
package com.example.jinhaigang.classif.adapter

import android.support.annotation.LayoutRes
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import com.example.jinhaigang.R
import com.example.jinhaigang.common.BaseAdapter
import com.example.jinhaigang.common.BaseViewHolder
import com.example.jinhaigang.model.AddresBean

class AddressListAdapter(@LayoutRes layoutId: Int) : BaseAdapter<AddresBean>(layoutId) {

    /**
     * Each callback defaults to an empty lambda, so a tap does nothing until the owner assigns
     * one. The callbacks receive the bound item, not its position.
     */
    var onMoRenClick: (AddresBean) -> Unit = {}
    var onEditClick: (AddresBean) -> Unit = {}
    var onDelClick: (AddresBean) -> Unit = {}

    override fun convert(holder: BaseViewHolder,item: AddresBean) {
        holder.itemView.findViewById<TextView>(R.id.tv_item_address_list_name).text = item.name
        holder.itemView.findViewById<TextView>(R.id.tv_item_address_list_phone).text = item.tel
        // city and cityxx are joined with no separator.
        holder.itemView.findViewById<TextView>(R.id.tv_item_address_list_address).text = item.city + item.cityxx
        if (item.iszhu == 1){
            holder.itemView.findViewById<TextView>(R.id.tv_item_address_list_moren).text = "默认地址"
            holder.itemView.findViewById<CheckBox>(R.id.cb_item_address_list).isChecked = true
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_item_address_list_moren).text = "设为默认地址"
            holder.itemView.findViewById<CheckBox>(R.id.cb_item_address_list).isChecked = false
        }
        holder.itemView.findViewById<LinearLayout>(R.id.lin_item_address_list_cb).setOnClickListener { onMoRenClick(item) }
        holder.itemView.findViewById<TextView>(R.id.tv_item_address_edit).setOnClickListener { onEditClick(item) }
        holder.itemView.findViewById<TextView>(R.id.tv_item_address_del).setOnClickListener { onDelClick(item) }

    }
}
