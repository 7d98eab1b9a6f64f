/*
 * Binds each cart row from a CarBean: image, title, spec name, a ￥-prefixed price and the
 * quantity. The adapter keeps no cart state of its own. The checkbox and the two image buttons
 * only pass the bound item to callbacks that the owner assigns, so selection and quantity change
 * outside this class.
 */
package com.example.jinhaigang.cart.adapter

import android.support.annotation.LayoutRes
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.example.jinhaigang.R
import com.example.jinhaigang.common.BaseAdapter
import com.example.jinhaigang.common.BaseViewHolder
import com.example.jinhaigang.model.CarBean
import com.example.jinhaigang.util.ui.loadImage

class CartAdapter( @LayoutRes layoutResId: Int) : BaseAdapter<CarBean>(layoutResId) {

    /**
     * Each callback defaults to a no-op. The listeners read the property at click time, so a
     * callback assigned after rows are bound still takes effect.
     */
    var onCbClick:(CarBean)->Unit = {}

    var onJianClick:(CarBean)->Unit = {}

    var onJiaClick:(CarBean)->Unit = {}

    override fun convert(holder: BaseViewHolder, item: CarBean) {

        // Listeners are set again on every bind, so a recycled row reports the item it shows now.
        holder.itemView.findViewById<CheckBox>(R.id.cb_item_cart).setOnClickListener { onCbClick.invoke(item) }

        holder.itemView.findViewById<ImageView>(R.id.img_item_cart_productimg).loadImage(item.pro_pic)

        holder.itemView.findViewById<TextView>(R.id.tv_item_cart_productname).text = item.pro_title

        holder.itemView.findViewById<TextView>(R.id.tv_item_cart_guige).text = item.guige_name

        holder.itemView.findViewById<TextView>(R.id.tv_item_cart_price).text = "￥${item.price}"

        holder.itemView.findViewById<TextView>(R.id.tv_item_cart_num).text = item.num.toString()

        holder.itemView.findViewById<ImageView>(R.id.img_item_cart_jian).setOnClickListener {
            onJianClick.invoke(item)
        }

        holder.itemView.findViewById<ImageView>(R.id.img_item_cart_jia).setOnClickListener {
            onJiaClick.invoke(item)
        }

    }
}
