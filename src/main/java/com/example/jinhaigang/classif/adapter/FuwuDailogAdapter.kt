/*
 * Binds each Guige to a text row that shows skuname, with the TextView's selected state following
 * the item's isSelected flag.
 */
package com.example.jinhaigang.classif.adapter

import android.support.annotation.LayoutRes
import android.widget.TextView

import com.example.jinhaigang.R
import com.example.jinhaigang.common.BaseAdapter
import com.example.jinhaigang.common.BaseViewHolder
import com.example.jinhaigang.model.Guige

class FuwuDailogAdapter(@LayoutRes layoutId: Int) : BaseAdapter<Guige>(layoutId) {
    override fun convert(holder: BaseViewHolder,item: Guige) {
        holder.itemView.findViewById<TextView>(R.id.tv_item_product_details_dailog_name).text = item.skuname
        // This adapter has no click handling, so a selection change needs the flag updated and the
        // row rebound elsewhere.
        holder.itemView.findViewById<TextView>(R.id.tv_item_product_details_dailog_name).isSelected = item.isSelected

    }
}
