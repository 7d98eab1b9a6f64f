/*
 * Binds a browsed product to a row showing its rounded image, title, current price and a
 * struck-through market price. Taps on the delete icon are passed to the onDelClick callback set
 * by the owner.
 */
package com.example.jinhaigang.personal.adapter

import android.graphics.Paint
import android.support.annotation.LayoutRes
import com.example.jinhaigang.common.BaseAdapter
import com.example.jinhaigang.common.BaseViewHolder
import com.example.jinhaigang.model.CollectBean
import com.example.jinhaigang.util.ui.loadImage
import kotlinx.android.synthetic.main.item_my_collection.view.*

class BrowseRecordsAdapter(@LayoutRes layoutResId: Int) : BaseAdapter<CollectBean>(layoutResId) {
    // Defaults to a no-op, so delete taps do nothing until a screen assigns a handler; the handler
    // receives the bean of the tapped row.
    var onDelClick :(bean:CollectBean) -> Unit={}
    override fun convert(holder: BaseViewHolder, bean: CollectBean) {
        holder.itemView.img_item_my_collection_img.loadImage(bean.pro_pic,type = "CircularBead", radius = 6)
        holder.itemView.tv_item_my_collection_name.text = bean.pro_title
        holder.itemView.tv_item_my_collection_price.text = "￥" + bean.pro_price
        holder.itemView.tv_item_my_collection_noPrice.text = "市场价￥" + bean.pro_oldprice
        // Strike-through is added to the paint's other flags.
        holder.itemView.tv_item_my_collection_noPrice.paint.apply { flags = flags or Paint.STRIKE_THRU_TEXT_FLAG }
        // The listener captures this call's bean, so rebinding the view replaces it with the
        // current item.
        holder.itemView.img_item_my_collection_del.setOnClickListener {
            onDelClick(bean)
        }
    }
}
