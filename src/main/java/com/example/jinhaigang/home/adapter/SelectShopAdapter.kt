/*
 * Binds MerchantBean items into shop rows: merchant_title fills the name field, and the city plus
 * address fill the second field, with no state of its own.
 */
package com.example.jinhaigang.home.adapter

import android.support.annotation.LayoutRes
import android.widget.TextView
import com.example.jinhaigang.R
import com.example.jinhaigang.common.BaseAdapter
import com.example.jinhaigang.common.BaseViewHolder
import com.example.jinhaigang.model.MerchantBean

class SelectShopAdapter constructor(
   @LayoutRes layout: Int
) : BaseAdapter<MerchantBean>(layout) {

   override fun convert(holder: BaseViewHolder, bean: MerchantBean) {
      holder.itemView
         .findViewById<TextView>(R.id.tv_item_select_shop_shopName)
         .text = bean.merchant_title
      // City and address are joined with no separator, so the two values run together in one
      // string.
      holder.itemView
         .findViewById<TextView>(R.id.tv_item_select_shop_shopCity)
         .text = bean.merchant_city + bean.merchant_address
   }
}
