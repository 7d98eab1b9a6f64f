/*
 * Binds SonBean items into rows showing cat_name and keeps at most one row selected. The selection
 * is tracked both by selectedPosition and by each item's isSelected flag. convert restores the
 * TextView's selected state from that flag on every bind. A row click runs toggleSelection and
 * then passes the item to onItemClickListener. setRecyclerView must be called before a second
 * selection, because toggleSelection then looks up the old row through recyclerView with !!.
 */
package com.example.jinhaigang.home.adapter

import android.support.annotation.LayoutRes
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.example.jinhaigang.R
import com.example.jinhaigang.common.BaseAdapter
import com.example.jinhaigang.common.BaseViewHolder
import com.example.jinhaigang.model.SonBean

class ProductListRightAdapter constructor(
   @LayoutRes layout: Int
) : BaseAdapter<SonBean>(layout) {

   /**
    * -1 means nothing is selected yet. setSelectedPosition changes only this index, not any item's
    * isSelected flag.
    */
   private var selectedPosition: Int = -1
   private var recyclerView: RecyclerView? = null

   /** 设置选中索引 */
   fun setSelectedPosition(position: Int) {
      selectedPosition = position
   }

   private fun toggleSelection(holder: BaseViewHolder, position: Int) {
      val lastIndex = selectedPosition
      if (lastIndex != -1) {
         // If the old row is on screen, its TextView is cleared directly. If it is off screen,
         // notifyItemChanged makes its next bind read the flag that is cleared below.
         val lastViewHolder = recyclerView!!.findViewHolderForLayoutPosition(selectedPosition) as BaseViewHolder?
         if (lastViewHolder != null) {
            val lastTvName = lastViewHolder.itemView.findViewById<TextView>(R.id.tv_item_product_list_right_name)
            lastTvName.isSelected = false
         } else {
            notifyItemChanged(selectedPosition)
         }
         // Example: with row 2 selected, tapping row 5 clears item 2's flag, stores 5 and sets
         // item 5's flag.
         items[selectedPosition].isSelected = false
         selectedPosition = position
         items[selectedPosition].isSelected = true
         val tvName = holder.itemView.findViewById<TextView>(R.id.tv_item_product_list_right_name)
         tvName.isSelected = true
      } else {
         selectedPosition = position
         items[selectedPosition].isSelected = true
         val tvName = holder.itemView.findViewById<TextView>(R.id.tv_item_product_list_right_name)
         tvName.isSelected = true
      }
   }

   fun setRecyclerView(recyclerView: RecyclerView?) {
      this.recyclerView = recyclerView
   }

   override fun convert(holder: BaseViewHolder, item: SonBean) {
      holder.itemView
         .findViewById<TextView>(R.id.tv_item_product_list_right_name)
         .isSelected = item.isSelected
      holder.itemView
         .findViewById<TextView>(R.id.tv_item_product_list_right_name)
         .text = item.cat_name
      holder.itemView.setOnClickListener {
         toggleSelection(holder, holder.adapterPosition)
         onItemClickListener(item)
      }
   }
}
