/*
 * Binds rows of a hot-products list: picture, title, a struck-through market price and the current
 * price, each with ￥. A cart icon in each row passes its bound ProductBean to onGwcClick, which
 * the owner supplies.
 */
package com.example.jinhaigang.cart.adapter

import android.graphics.Paint
import android.support.annotation.LayoutRes
import android.widget.ImageView
import android.widget.TextView
import com.example.jinhaigang.R
import com.example.jinhaigang.common.BaseAdapter
import com.example.jinhaigang.common.BaseViewHolder
import com.example.jinhaigang.model.ProductBean
import com.example.jinhaigang.util.ui.loadImage

class HotListAdpter(@LayoutRes layoutResId: Int) : BaseAdapter<ProductBean>(layoutResId) {
    /**
     * This defaults to a no-op. The listener reads the property when tapped, so assigning it after
     * rows are bound still works.
     */
    var onGwcClick:(ProductBean)->Unit = {}

    override fun convert(holder: BaseViewHolder, item: ProductBean) {
        holder.itemView.findViewById<ImageView>(R.id.img_item_cart_product_img).loadImage(item.pro_pic)

        holder.itemView.findViewById<TextView>(R.id.tv_item_cart_product_name).text = item.pro_title

        holder.itemView.findViewById<TextView>(R.id.tv_item_cart_product_noPrice).text ="市场价￥${item.pro_oldprice}"

        // Strike-through is added to the paint's other flags. It runs on every bind because rows
        // are recycled.
        holder.itemView.findViewById<TextView>(R.id.tv_item_cart_product_noPrice).paint.apply { flags = flags or Paint.STRIKE_THRU_TEXT_FLAG }

        holder.itemView.findViewById<TextView>(R.id.tv_item_cart_product_price).text = "￥${item.pro_price}"

        // The listener is replaced on every bind, so a recycled row passes its current item, not
        // one it showed earlier.
        holder.itemView.findViewById<ImageView>(R.id.img_item_cart_product_gwc).setOnClickListener {
            onGwcClick.invoke(item)
        }
    }
}
