/*
 * Fills one message row with the bean's time, title and remark, putting each field into its own
 * TextView unchanged. The rows have no click handling or state of their own in this adapter.
 */
package com.example.jinhaigang.personal.adapter

import android.support.annotation.LayoutRes
import android.widget.TextView
import com.example.jinhaigang.R
import com.example.jinhaigang.common.BaseAdapter
import com.example.jinhaigang.common.BaseViewHolder
import com.example.jinhaigang.model.NewsBean

class MessageAdapter(@LayoutRes layoutResId: Int) : BaseAdapter<NewsBean>(layoutResId) {


    override fun convert(holder: BaseViewHolder, bean: NewsBean) {
        holder.itemView.findViewById<TextView>(R.id.tv_item_message_time).text = bean.addtime
        holder.itemView.findViewById<TextView>(R.id.tv_item_message_title).text = bean.title
        holder.itemView.findViewById<TextView>(R.id.tv_item_message_remark).text = bean.remark

    }
}
