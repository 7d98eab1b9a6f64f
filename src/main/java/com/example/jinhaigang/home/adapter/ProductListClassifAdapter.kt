/*
 * Drives a single-choice category list. A tapped row turns bold and shows its top marker, and the
 * previously chosen row goes back to normal weight with the marker hidden. convert styles rows
 * from each bean's flag, while a tap runs toggleSelection to move the flag and restyle visible
 * rows at once, then forwards the CategoryBean to onItemClickListener. setRecyclerView must be
 * called before the first tap.
 */
package com.example.jinhaigang.home.adapter

import android.graphics.Typeface
import android.support.annotation.LayoutRes
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import android.view.View
import com.example.jinhaigang.R
import com.example.jinhaigang.common.BaseAdapter
import com.example.jinhaigang.common.BaseViewHolder
import com.example.jinhaigang.model.CategoryBean

/**
 * Single-choice list: selectedPosition marks the chosen row, and each item's isSelected must
 * agree with it, because convert styles rows only from isSelected.
 */
class ProductListClassifAdapter (@LayoutRes layoutResId: Int) : BaseAdapter<CategoryBean>(layoutResId){
    /**
     * Starts at 0, so the first tap runs the branch that clears row 0 before marking the tapped
     * row.
     */
    private var selectedPosition = 0
    private var recyclerView: RecyclerView? = null

    private fun toggleSelection(holder: BaseViewHolder,position:Int) {
        if (selectedPosition != -1) {
            // An on-screen old row is restyled right away. An off-screen one is only queued by
            // notifyItemChanged, and by the time it is rebound its flag has been cleared, so
            // convert draws it unselected.
            val viewHolder = recyclerView!!.findViewHolderForLayoutPosition(selectedPosition)
            if (viewHolder != null) {
                val lastViewHolder = viewHolder as BaseViewHolder
                val tvName = lastViewHolder.itemView.findViewById<TextView>(R.id.tv_item_product_list_classif_name)
                tvName.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                val viewTop = lastViewHolder.itemView.findViewById<View>(R.id.view_item_product_list_classif_top)
                viewTop.visibility = View.GONE
            } else {
                notifyItemChanged(selectedPosition)
            }
            items[selectedPosition].isSelected = false
            // Example: with row 2 chosen and row 5 tapped, row 2's flag is cleared,
            // selectedPosition becomes 5, and row 5 gets the flag, the bold text and the marker.
            selectedPosition = position
            items[selectedPosition].isSelected = true
            val tvName = holder.itemView.findViewById<TextView>(R.id.tv_item_product_list_classif_name)
            tvName.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            val viewTop = holder.itemView.findViewById<View>(R.id.view_item_product_list_classif_top)
            viewTop.visibility = View.VISIBLE
        } else {
            selectedPosition = position
            items[selectedPosition].isSelected = true

            val tvName = holder.itemView.findViewById<TextView>(R.id.tv_item_product_list_classif_name)
            tvName.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            val viewTop = holder.itemView.findViewById<View>(R.id.view_item_product_list_classif_top)
            viewTop.visibility = View.VISIBLE
        }
    }

    /**
     * This only moves the index and leaves every item's isSelected as it is, so callers set the
     * matching flag themselves for convert to draw it.
     */
    fun setSelectedPosition(selectedPosition: Int) {
        this.selectedPosition = selectedPosition
    }

    fun setRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    override fun convert(helper: BaseViewHolder, item: CategoryBean) {
        val tvName = helper.itemView.findViewById<TextView>(R.id.tv_item_product_list_classif_name)
        tvName.text = item.cat_name
        if (item.isSelected) {
            // 设置选中状态
            tvName.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            val viewTop = helper.itemView.findViewById<View>(R.id.view_item_product_list_classif_top)
            viewTop.visibility = View.VISIBLE
        } else {
            val viewTop = helper.itemView.findViewById<View>(R.id.view_item_product_list_classif_top)
            viewTop.visibility = View.GONE
            // 未选中状态
           tvName.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        }

        helper.itemView.setOnClickListener{
            // adapterPosition is read at click time, not at bind time, so the index reflects
            // inserts or moves made after this row was bound.
            toggleSelection(helper, helper.adapterPosition)
            onItemClickListener.invoke(item)
        }
    }
}
