/*
 * Binds each coupon row of a dialog list: the price text plus a trailing slash goes in one view,
 * and the spend threshold, wrapped in the 满…可用 template, goes in the other.
 */
package com.example.jinhaigang.home.adapter

import android.support.annotation.LayoutRes
import android.widget.TextView
import com.example.jinhaigang.R
import com.example.jinhaigang.common.BaseAdapter
import com.example.jinhaigang.common.BaseViewHolder
import com.example.jinhaigang.home.CouponBean

class CouponDailogAdapter(@LayoutRes layoutResId: Int) : BaseAdapter<CouponBean>(layoutResId){

    override fun convert(helper: BaseViewHolder, item: CouponBean) {
        val tvPrice = helper.itemView.findViewById<TextView>(R.id.tv_item_dialog_coupon_price)
        tvPrice.text = item.price + "/"
        val tvGoOrder = helper.itemView.findViewById<TextView>(R.id.tv_item_dialog_coupon_manjian)
        // With money 100 this view reads [满100可用].
        tvGoOrder.text = "[满${item.money}可用]"
    }
}
