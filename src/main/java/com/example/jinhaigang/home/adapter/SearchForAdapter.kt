/*
 * Binds each String item by writing it as the text of the row's tv_search_for_name TextView, with
 * no other state or click handling of its own.
 */
package com.example.jinhaigang.home.adapter

import android.support.annotation.LayoutRes
import android.widget.TextView
import com.example.jinhaigang.R
import com.example.jinhaigang.common.BaseAdapter
import com.example.jinhaigang.common.BaseViewHolder

class SearchForAdapter constructor(
   @LayoutRes layout: Int
) : BaseAdapter<String>(layout) {

   override fun convert(holder: BaseViewHolder, item: String) {
      holder.itemView
         .findViewById<TextView>(R.id.tv_search_for_name)
         .text = item
   }
}
