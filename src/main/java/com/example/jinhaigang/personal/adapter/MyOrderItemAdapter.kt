/*
 * Binds one product line of an order: it loads the image from pro_pic through ImageLoader and
 * shows the title, the spec name, the unit price prefixed with ￥ and the quantity prefixed with ×.
 * MyOrderAdapter uses it for the nested list in each card and creates a new one on every bind.
 */
package com.example.jinhaigang.personal.adapter

import android.support.annotation.LayoutRes
import android.widget.TextView
import com.example.jinhaigang.R
import com.example.jinhaigang.common.BaseAdapter
import com.example.jinhaigang.common.BaseViewHolder
import com.example.jinhaigang.model.OrderXxBean
import com.example.jinhaigang.util.ui.ImageLoader

class MyOrderItemAdapter(
        @LayoutRes layoutId: Int
) : BaseAdapter<OrderXxBean>(layoutId) {
    override fun convert(holder: BaseViewHolder, bean: OrderXxBean) {
        val itemView = holder.itemView
        ImageLoader.loadImage(itemView.findViewById(R.id.img_item_my_order_item), bean.pro_pic)
        itemView.findViewById<TextView>(R.id.tv_item_my_order_item_name).text=bean.pro_title
        itemView.findViewById<TextView>(R.id.tv_item_my_order_item_guige).text=bean.guige_name
        itemView.findViewById<TextView>(R.id.tv_item_my_order_item_price).text="￥"+bean.list_price
        itemView.findViewById<TextView>(R.id.tv_item_my_order_item_num).text="×"+bean.list_num
    }
}
