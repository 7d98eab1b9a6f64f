/*
 * Shows a single-choice sort list. The chosen row's text view is put into the selected state and
 * its image is shown, and both are cleared on every other row. convert draws rows from
 * SortBean.isSelected; a tap runs toggleSelection to move the flag and selectedPosition and
 * restyle the old and new rows, then passes the bean to onItemClickListener. setRecyclerView must
 * be called before any tap.
 */
package com.example.jinhaigang.home.adapter

import android.support.annotation.LayoutRes
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView
import android.view.View
import com.example.jinhaigang.R
import com.example.jinhaigang.common.BaseAdapter
import com.example.jinhaigang.common.BaseViewHolder
import com.example.jinhaigang.model.SortBean

/**
 * Single-choice sort list on the same scheme as ProductListClassifAdapter: selectedPosition and
 * items' isSelected agree, and row 0 starts as selected.
 */
class ProductListPaiXuAdapter(@LayoutRes layoutResId: Int) : BaseAdapter<SortBean>(layoutResId){
    private var selectedPosition = 0
    private var recyclerView: RecyclerView? = null

    private fun toggleSelection(holder: BaseViewHolder,position:Int) {
        if (selectedPosition != -1) {
            val viewHolder = recyclerView!!.findViewHolderForLayoutPosition(selectedPosition)
            if (viewHolder != null) {
                val lastViewHolder = viewHolder as BaseViewHolder
                val tvName = lastViewHolder.itemView.findViewById<TextView>(R.id.tv_item_product_list_pauxu)
                // The text view's selected state is toggled rather than its typeface, so any
                // state-based color or background in the row layout follows the choice.
                tvName.isSelected = false
                val imgImg = lastViewHolder.itemView.findViewById<ImageView>(R.id.img_item_product_list_pauxu)
                imgImg.visibility = View.GONE
            } else {
                // An off-screen old row is rebound later through notifyItemChanged, and by then
                // its flag has been cleared below, so convert hides its image.
                notifyItemChanged(selectedPosition)
            }
            items[selectedPosition].isSelected = false
            selectedPosition = position
            // Example: with row 0 chosen and row 3 tapped, row 0's flag is cleared,
            // selectedPosition becomes 3, and row 3 is marked selected.
            items[selectedPosition].isSelected = true
            val tvName = holder.itemView.findViewById<TextView>(R.id.tv_item_product_list_pauxu)
            tvName.isSelected = true
            val imgImg = holder.itemView.findViewById<ImageView>(R.id.img_item_product_list_pauxu)
            imgImg.visibility = View.VISIBLE
        } else {
            selectedPosition =  position
            items[selectedPosition].isSelected = true
            val tvName = holder.itemView.findViewById<TextView>(R.id.tv_item_product_list_pauxu)
            tvName.isSelected = true
            val imgImg = holder.itemView.findViewById<ImageView>(R.id.img_item_product_list_pauxu)
            imgImg.visibility = View.VISIBLE
        }
    }


    fun setRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    override fun convert(helper: BaseViewHolder, item: SortBean) {
        val tvName = helper.itemView.findViewById<TextView>(R.id.tv_item_product_list_pauxu)
        tvName.text = item.name
        // Both the text state and the image visibility come from the same flag, so a rebound row
        // always matches the state that toggleSelection left.
        tvName.isSelected = item.isSelected
        val imgImg = helper.itemView.findViewById<ImageView>(R.id.img_item_product_list_pauxu)
        if (item.isSelected) {
            // 设置选中状态
            imgImg.visibility = View.VISIBLE
        } else {
            imgImg.visibility = View.GONE
        }

        helper.itemView.setOnClickListener{
            // adapterPosition is read when the tap happens, so the index stays correct after rows
            // above this one are added or moved.
            toggleSelection(helper, helper.adapterPosition)
            onItemClickListener.invoke(item)
        }
    }
}
