/*
 * Drives a strip of ClassifBean tabs in which the selected tab shows a selected title and a
 * visible underline view. Selection is kept in two places that must agree: the selectedPosition
 * index and each bean's isSelected flag, which convert renders from. A tap runs toggleSelection to
 * update both and then passes the bean to onItemClickListener. setRecyclerView must be called
 * before the first tap whenever selectedPosition is not -1, because clearing the old tab looks up
 * its holder through that view.
 */
package com.example.jinhaigang.personal.adapter

import android.support.annotation.LayoutRes
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.example.jinhaigang.R
import com.example.jinhaigang.common.BaseAdapter
import com.example.jinhaigang.common.BaseViewHolder
import com.example.jinhaigang.model.ClassifBean
import com.example.jinhaigang.util.ui.ScreenUtil

class MyOrderTopAdapter(
        @LayoutRes layoutId: Int
) : BaseAdapter<ClassifBean>(layoutId) {

    ////添加切换项指示
    private var selectedPosition = 0
    private var recyclerView: RecyclerView? = null

    /**
     * Only moves the index and does not touch the beans' isSelected flags, so the caller must set
     * the matching bean's flag for the highlight to follow.
     */
    fun setSelectedPosition(position: Int) {
        this.selectedPosition = position
    }

    fun setRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    private fun toggleSelection(holder: BaseViewHolder, position: Int) {
        // A value of -1 means no tab is selected, so there is no old tab to clear.
        if (selectedPosition != -1) {
            val selectedHolder = recyclerView!!.findViewHolderForLayoutPosition(selectedPosition) as BaseViewHolder?;
            if (selectedHolder != null) {
                selectedHolder.itemView.findViewById<TextView>(R.id.tv_item_my_order_top_name).isSelected = false
                selectedHolder.itemView.findViewById<View>(R.id.view_item_my_order_top).visibility = View.GONE
            } else {
                notifyItemChanged(selectedPosition)
            }
            items[selectedPosition].isSelected = false
            selectedPosition = position
            items[selectedPosition].isSelected = true
            holder.itemView.findViewById<TextView>(R.id.tv_item_my_order_top_name).isSelected = true
            holder.itemView.findViewById<View>(R.id.view_item_my_order_top).visibility = View.VISIBLE
        } else {
            selectedPosition = position
            items[selectedPosition].isSelected = true
            holder.itemView.findViewById<TextView>(R.id.tv_item_my_order_top_name).isSelected = true
            holder.itemView.findViewById<View>(R.id.view_item_my_order_top).visibility = View.VISIBLE
        }
    }

    override fun convert(holder: BaseViewHolder, bean: ClassifBean) {
        val lp = holder.itemView.findViewById<RelativeLayout>(R.id.lin_item_my_order_top).layoutParams
        // Each tab is a fifth of the screen width, using integer division (1080 px gives 216 px),
        // so five tabs fill one row.
        lp.width = ScreenUtil.getScreenWidth(holder.getRootView().context) / 5
        holder.itemView.findViewById<RelativeLayout>(R.id.lin_item_my_order_top).layoutParams = lp

        holder.itemView.findViewById<TextView>(R.id.tv_item_my_order_top_name).text = bean.name
        holder.itemView.findViewById<TextView>(R.id.tv_item_my_order_top_name).isSelected = bean.isSelected

        if (bean.isSelected) {
            holder.itemView.findViewById<View>(R.id.view_item_my_order_top).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<View>(R.id.view_item_my_order_top).visibility = View.GONE
        }
        holder.itemView.setOnClickListener {
            // The position is read when the tap happens, because the holder may have been rebound
            // to another position since convert ran.
            toggleSelection(holder, holder.adapterPosition)
            onItemClickListener.invoke(bean)
        }
    }
}
