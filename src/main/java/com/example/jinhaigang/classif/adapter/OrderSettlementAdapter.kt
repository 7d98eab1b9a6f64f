/*
 * Fills one order-settlement row from a PlaceOrderBean: ImageLoader loads the product picture, and
 * text views show the title, the spec name, the price and the quantity. Views are looked up again
 * on every bind rather than held in the holder.
 */
package com.example.jinhaigang.classif.adapter

import android.support.annotation.LayoutRes
import android.widget.ImageView
import android.widget.TextView
import com.example.jinhaigang.R
import com.example.jinhaigang.common.BaseAdapter
import com.example.jinhaigang.common.BaseViewHolder
import com.example.jinhaigang.model.PlaceOrderBean
import com.example.jinhaigang.util.ui.ImageLoader

class OrderSettlementAdapter(@LayoutRes layoutId: Int) : BaseAdapter<PlaceOrderBean>(layoutId) {
    override fun convert(holder: BaseViewHolder, bean: PlaceOrderBean) {
        val orderSettlementproductimg = holder.itemView.findViewById<ImageView>(R.id.img_item_order_settlement_productimg)
        ImageLoader.loadWithDefaults(orderSettlementproductimg, bean.pro_pic)

        val orderSettlementproductname = holder.itemView.findViewById<TextView>(R.id.tv_item_order_settlement_productname)
        orderSettlementproductname.text = bean.pro_title

        val orderSettlementguige = holder.itemView.findViewById<TextView>(R.id.tv_item_order_settlement_guige)
        orderSettlementguige.text = bean.skuname

        val orderSettlementprice = holder.itemView.findViewById<TextView>(R.id.tv_item_order_settlement_price)
        orderSettlementprice.text = bean.price

        val orderSettlementnum = holder.itemView.findViewById<TextView>(R.id.tv_item_order_settlement_num)
        // String concatenation puts the quantity after an "x", so a num of 3 shows as "x3".
        orderSettlementnum.text = "x"+bean.num
    }
}
