/*
 * Drives a single-selection row of CategoryBean tabs, marking the chosen tab by selecting its name
 * TextView and showing an indicator view. selectedPosition and each item's isSelected flag
 * together hold the selection. convert draws from the flag, while toggleSelection updates the
 * visible views directly along with both pieces of state. On a click the highlight moves first,
 * and then onItemClickListener receives the item.
 */
package com.example.jinhaigang.classif.adapter

import android.support.annotation.LayoutRes
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.example.jinhaigang.R
import com.example.jinhaigang.common.BaseAdapter
import com.example.jinhaigang.common.BaseViewHolder
import com.example.jinhaigang.model.CategoryBean

class ClassifTopAdapter(@LayoutRes layoutId: Int) : BaseAdapter<CategoryBean>(layoutId) {
    /**
     * The default of 0 treats the first tab as selected. Set it to -1 when no tab is selected, so
     * the first click skips the clearing step.
     */
    var selectedPosition = 0
    /**
     * This must be set before the first click while selectedPosition is not -1, because
     * toggleSelection dereferences it with !!.
     */
    var recyclerView: RecyclerView? = null

    // Moves the selection highlight from the previously selected tab to the clicked one
    private fun toggleSelection(nowholder: BaseViewHolder, position: Int) {
        if (selectedPosition != -1) {
            // This returns null for an off-screen tab. notifyItemChanged then lets convert redraw
            // it from the isSelected flag cleared below.
            var holder = recyclerView!!.findViewHolderForLayoutPosition(selectedPosition)
            if (holder != null) {
                (holder as BaseViewHolder).itemView.findViewById<TextView>(R.id.tv_item_classif_top_name).isSelected = false
                holder.itemView.findViewById<View>(R.id.view_item_classif_top).visibility = View.GONE
            } else {
                notifyItemChanged(selectedPosition)
            }
            // The old flag is cleared before the new one is set, so at most one item stays
            // flagged. If both indexes are the same, for example tapping tab 2 while tab 2 is
            // selected, the tab ends up selected.
            items[selectedPosition].isSelected = false
            selectedPosition = position
            items[selectedPosition].isSelected = true
            nowholder.itemView.findViewById<TextView>(R.id.tv_item_classif_top_name).isSelected = true
            nowholder.itemView.findViewById<View>(R.id.view_item_classif_top).visibility = View.VISIBLE

        } else {
            selectedPosition = position
            items[selectedPosition].isSelected = true
            nowholder.itemView.findViewById<TextView>(R.id.tv_item_classif_top_name).isSelected = true
            nowholder.itemView.findViewById<View>(R.id.view_item_classif_top).visibility = View.VISIBLE
        }

    }

    override fun convert(holder: BaseViewHolder, item: CategoryBean) {
        holder.itemView.findViewById<TextView>(R.id.tv_item_classif_top_name).text = item.cat_name
        holder.itemView.findViewById<TextView>(R.id.tv_item_classif_top_name).isSelected = item.isSelected
        if (item.isSelected){
            holder.itemView.findViewById<View>(R.id.view_item_classif_top).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<View>(R.id.view_item_classif_top).visibility = View.GONE

        }
        // The listener is reattached on each bind and reads holder.adapterPosition at tap time, so
        // a recycled holder acts on its current item.
        holder.itemView.setOnClickListener {
            toggleSelection(holder, holder.adapterPosition)
            onItemClickListener(item)
        }
    }
}
