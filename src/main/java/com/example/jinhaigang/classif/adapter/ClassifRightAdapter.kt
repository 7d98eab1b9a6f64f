/*
 * Binds ProductBean rows that show an image, title, current price and a struck-through market
 * price. Taps on the cart icon go to onGwcClick with the bound item.
 */
package com.example.jinhaigang.classif.adapter

import android.graphics.Paint
import android.support.annotation.LayoutRes
import android.widget.ImageView
import android.widget.TextView

import com.example.jinhaigang.R
import com.example.jinhaigang.common.BaseAdapter
import com.example.jinhaigang.common.BaseViewHolder
import com.example.jinhaigang.model.ProductBean
import com.example.jinhaigang.util.ui.ImageLoader

class ClassifRightAdapter(@LayoutRes layoutId: Int) : BaseAdapter<ProductBean>(layoutId) {

    var onGwcClick: (ProductBean) -> Unit = {}

    override fun convert(holder: BaseViewHolder, item: ProductBean) {
        ImageLoader.loadImage(holder.itemView.findViewById<ImageView>(R.id.img_item_classif_righ_img), item.pro_pic, false, "CircularBead", 6)
        holder.itemView.findViewById<TextView>(R.id.tv_item_classif_righ_name).text = item.pro_title
        // Prices are concatenated exactly as they come from the bean, with no number formatting.
        holder.itemView.findViewById<TextView>(R.id.tv_item_classif_righ_price).text = "￥" + item.pro_price
        holder.itemView.findViewById<TextView>(R.id.tv_item_classif_righ_noPrice).text = "市场价￥" + item.pro_oldprice
        // The strike-through bit is OR'ed in and never cleared, so repeated binds of a recycled
        // row leave the flags unchanged.
        holder.itemView.findViewById<TextView>(R.id.tv_item_classif_righ_noPrice).paint.apply { flags = flags or Paint.STRIKE_THRU_TEXT_FLAG }
        holder.itemView.findViewById<ImageView>(R.id.img_item_classif_righ_gwc).setOnClickListener { onGwcClick(item) }
    }
}
