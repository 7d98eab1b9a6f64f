/*
 * Drives a category list of SonBean rows in which the selected row gets a white background and a
 * visible indicator, and the other rows stay gray. Two pieces of state hold the selection and must
 * stay in step: selectedPosition and each item's isSelected flag. convert paints rows from the
 * flag, while toggleSelection repaints visible rows directly and updates both. A click first moves
 * the highlight and then calls onItemClickListener with the item, so the listener sees the new
 * selection.
 */
package com.example.jinhaigang.classif.adapter

import android.support.annotation.LayoutRes
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.example.jinhaigang.R
import com.example.jinhaigang.common.BaseAdapter
import com.example.jinhaigang.common.BaseViewHolder
import com.example.jinhaigang.model.SonBean

class ClassifLeftAdapter(@LayoutRes layoutId: Int) : BaseAdapter<SonBean>(layoutId) {

    /**
     * Starts at 0, so the first click clears row 0 even if its flag was never set. A value of -1
     * means nothing is selected and skips the clearing step.
     */
    var selectedPosition = 0
    /**
     * This must be set before the first click while selectedPosition is not -1, because
     * toggleSelection dereferences it with !!.
     */
    var recyclerView: RecyclerView? = null

    // Moves the selection highlight from the previously selected row to the clicked one
    private fun toggleSelection(nowholder: BaseViewHolder,position: Int) {
        // Example: selectedPosition is 0 and row 3 is tapped. Row 0's views turn gray, or the row
        // is rebound if it is off-screen, and items[0] is cleared. Row 3 and items[3] then become
        // selected. Tapping the row that is already selected clears it and sets it again, so it
        // stays selected.
        if (selectedPosition != -1) {
            var holder = recyclerView!!.findViewHolderForLayoutPosition(selectedPosition)
            if (holder != null) {
                (holder as BaseViewHolder).itemView.findViewById<TextView>(R.id.tv_item_classif_left_name).isSelected = false
                holder.itemView.findViewById<View>(R.id.view_item_classif_left).visibility = View.GONE
                holder.itemView.findViewById<RelativeLayout>(R.id.lin_item_classif_left).setBackgroundResource(R.color.grayF5)
            } else {
                // This only schedules a rebind. By the time convert runs, the flag below has
                // already been cleared.
                notifyItemChanged(selectedPosition)
            }
            // The model flags change together with the views, so convert redraws the same
            // highlight after scrolling.
            items[selectedPosition].isSelected = false
            selectedPosition = position
            items[selectedPosition].isSelected = true
            nowholder.itemView.findViewById<TextView>(R.id.tv_item_classif_left_name).isSelected = true
            nowholder.itemView.findViewById<View>(R.id.view_item_classif_left).visibility = View.VISIBLE
            nowholder.itemView.findViewById<RelativeLayout>(R.id.lin_item_classif_left).setBackgroundResource(R.color.white)
        } else {
            selectedPosition = position
            items[selectedPosition].isSelected = true
            nowholder.itemView.findViewById<TextView>(R.id.tv_item_classif_left_name).isSelected = true
            nowholder.itemView.findViewById<View>(R.id.view_item_classif_left).visibility = View.VISIBLE
            nowholder.itemView.findViewById<RelativeLayout>(R.id.lin_item_classif_left).setBackgroundResource(R.color.white)
        }

    }

    override fun convert(holder: BaseViewHolder, item: SonBean) {
        holder.itemView.findViewById<TextView>(R.id.tv_item_classif_left_name).text = item.cat_name
        holder.itemView.findViewById<TextView>(R.id.tv_item_classif_left_name).isSelected = item.isSelected
        if (item.isSelected){
            holder.itemView.findViewById<View>(R.id.view_item_classif_left).visibility = View.VISIBLE
            holder.itemView.findViewById<RelativeLayout>(R.id.lin_item_classif_left).setBackgroundResource(R.color.white)
        } else {
            holder.itemView.findViewById<View>(R.id.view_item_classif_left).visibility = View.GONE
            holder.itemView.findViewById<RelativeLayout>(R.id.lin_item_classif_left).setBackgroundResource(R.color.grayF5)
        }

        holder.itemView.setOnClickListener {
            // holder.adapterPosition is read at tap time rather than captured at bind time, so the
            // index is current for a recycled holder.
            toggleSelection(holder, holder.adapterPosition)
            onItemClickListener(item)
        }
    }
}
