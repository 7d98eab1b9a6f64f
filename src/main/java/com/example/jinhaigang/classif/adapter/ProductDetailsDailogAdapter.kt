/*
 * Shows product specs (Guige) where only one can be chosen at a time. The choice is kept in two
 * places: the model's isSelected flag drives the row highlight, and selectedSpec records the last
 * clicked item. A click clears the old row and highlights the new one, tells the click listener,
 * then stores the spec. setRecyclerView must be called before the user clicks while another row is
 * selected, because the old row is looked up through it with !!.
 */
package com.example.jinhaigang.classif.adapter

import android.support.annotation.LayoutRes
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.example.jinhaigang.R
import com.example.jinhaigang.common.BaseAdapter
import com.example.jinhaigang.common.BaseViewHolder
import com.example.jinhaigang.model.Guige

class ProductDetailsDailogAdapter(@LayoutRes layoutId: Int) : BaseAdapter<Guige>(layoutId) {

    private var recyclerView: RecyclerView? = null
    /**
     * Set only by a click or by setSelectedSpec, so replacing the list with setItems leaves it
     * pointing at the old spec.
     */
    private var selectedSpec: Guige? = null

    fun getSelectedSpec(): Guige? {
        return selectedSpec
    }

    fun setSelectedSpec(spec: Guige?) {
        selectedSpec = spec
    }
    override fun convert(holder: BaseViewHolder, item: Guige) {
        val productdetailsdailogname=holder.itemView.findViewById<TextView>(R.id.tv_item_product_details_dailog_name)
        productdetailsdailogname.text=item.skuname
        // The highlight follows the model, so a rebound row keeps the current choice.
        productdetailsdailogname.isSelected=item.isSelected

        // 在 onBindViewHolder 中绑定点击事件
        holder.itemView.setOnClickListener {
            // The listener runs before setSelectedSpec, so during the callback getSelectedSpec
            // still returns the previous choice.
            toggleSelection(holder, holder.adapterPosition)
            onItemClickListener(item)
            setSelectedSpec(item)
        }

    }
    private fun toggleSelection(holder: BaseViewHolder, position: Int) {
        // The previous choice is read from the model, which outlives rebinding and a new list.
        var selectedPosition = items.indexOfFirst { it.isSelected }
        if (selectedPosition != -1) {
            // A visible old row is cleared on the spot. A row off screen is rebound instead, and
            // by then its model flag has been set to false below.
            val selectedHolder = recyclerView!!.findViewHolderForLayoutPosition(selectedPosition) as BaseViewHolder?
            if (selectedHolder != null) {
                val selectedView = selectedHolder.itemView.findViewById<TextView>(R.id.tv_item_product_details_dailog_name)
                selectedView.isSelected = false
            } else {
                notifyItemChanged(selectedPosition)
            }
            items[selectedPosition].isSelected = false
        }

        // If row 2 was selected and row 5 is clicked, row 2 is cleared and row 5 is flagged.
        // Clicking the row that is already selected clears it and then flags it again, so it stays
        // selected.
        selectedPosition = position
        items[selectedPosition].isSelected = true

        holder.itemView.findViewById<TextView>(R.id.tv_item_product_details_dailog_name).isSelected = true
    }
    fun setRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

}
