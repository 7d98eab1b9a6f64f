/*
 * Shows category tabs with a single selection. The selected index is kept in selectedPosition and
 * mirrored in each item's isSelected flag, which convert copies onto the label. A tap first moves
 * the highlight through toggleSelection and then passes the item to onItemClickListener.
 * setRecyclerView must be called before any tap, because toggleSelection dereferences the stored
 * view with !!.
 */
package com.example.jinhaigang.personal.adapter

import android.support.annotation.LayoutRes
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.example.jinhaigang.R
import com.example.jinhaigang.common.BaseAdapter
import com.example.jinhaigang.common.BaseViewHolder
import com.example.jinhaigang.model.ClassifBean

class EvaluationTopAdapter(@LayoutRes layoutResId:Int):BaseAdapter<ClassifBean>(layoutResId) {

    /**
     * Starts at 0, so row 0 counts as selected before any tap. The value -1 would mean that
     * nothing is selected.
     */
    private var selectedPosition = 0
    private var recyclerView: RecyclerView? = null

    fun setRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    override fun convert(holder: BaseViewHolder, item: ClassifBean) {
        holder.itemView.findViewById<TextView>(R.id.tv_item_evaluation_top_name).text = item.name
        holder.itemView.findViewById<TextView>(R.id.tv_item_evaluation_top_name).isSelected = item.isSelected
        holder.itemView.setOnClickListener (object :View.OnClickListener{
            override fun onClick(view: View?) {
                toggleSelection(holder, holder.adapterPosition)
                onItemClickListener.invoke(item)
            }
        })
    }


    /**
     * Example: tapping row 2 while row 0 is selected clears row 0's label, either directly or by a
     * rebind, and unflags items[0]. selectedPosition then becomes 2, and row 2 is flagged and
     * highlighted.
     */
    private fun toggleSelection(holder: BaseViewHolder, position: Int) {
        if (selectedPosition != -1) {
            val viewHolder = recyclerView!!.findViewHolderForLayoutPosition(selectedPosition)
            if (viewHolder != null) {
                (viewHolder as BaseViewHolder).itemView.findViewById<TextView>(R.id.tv_item_evaluation_top_name).isSelected = false
            } else {
                // The old row has no laid-out holder, so a rebind is scheduled. Its flag is
                // cleared on the next line, before that rebind runs, so convert draws it
                // unselected.
                notifyItemChanged(selectedPosition)
            }
            items.get(selectedPosition).isSelected = false

            selectedPosition = position
            items.get(selectedPosition).isSelected = true
            holder.itemView.findViewById<TextView>(R.id.tv_item_evaluation_top_name).isSelected = true
        } else {
            selectedPosition = position
            items.get(selectedPosition).isSelected = true
            holder.itemView.findViewById<TextView>(R.id.tv_item_evaluation_top_name).isSelected = true
        }
    }

}
