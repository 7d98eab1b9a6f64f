/*
 * Binds one ordered product line into a list row each time the base adapter calls convert, loading
 * the product picture and setting title, spec, price and quantity text.
 */
package com.example.jinhaigang.personal.adapter

import android.support.annotation.LayoutRes
import android.widget.ImageView
import android.widget.TextView

import com.example.jinhaigang.R
import com.example.jinhaigang.common.BaseAdapter
import com.example.jinhaigang.common.BaseViewHolder
import com.example.jinhaigang.model.OrderXxBean
import com.example.jinhaigang.util.ui.ImageLoader

class OrderDetailsAdapter(@LayoutRes layoutResId: Int): BaseAdapter<OrderXxBean>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: OrderXxBean) {

        ImageLoader.loadImage(helper.itemView.findViewById<ImageView>(R.id.img_item_order_details_productimg),item.pro_pic)

        helper.itemView.findViewById<TextView>(R.id.tv_item_order_details_productname).text = item.pro_title
        helper.itemView.findViewById<TextView>(R.id.tv_item_order_details_guige).text = item.guige_name
        helper.itemView.findViewById<TextView>(R.id.tv_item_order_details_price).text = item.list_price
        // The quantity gets an "x" prefix, so a list_num of 3 displays as "x3".
        helper.itemView.findViewById<TextView>(R.id.tv_item_order_details_num).text = "x"+item.list_num
    }

}
