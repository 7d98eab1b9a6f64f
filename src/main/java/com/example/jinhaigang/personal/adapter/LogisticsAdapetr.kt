/*
 * Binds one tracking entry: the bean's context text goes to the station label and its time to the
 * time label. Neither is formatted, and the row has no click handling or selection state.
 */
package com.example.jinhaigang.personal.adapter

import android.support.annotation.LayoutRes
import android.widget.TextView
import com.example.jinhaigang.R
import com.example.jinhaigang.common.BaseAdapter
import com.example.jinhaigang.common.BaseViewHolder
import com.example.jinhaigang.model.LogisticsBeanListBean

class LogisticsAdapetr (@LayoutRes layoutResId: Int) : BaseAdapter<LogisticsBeanListBean>(layoutResId) {

    override fun convert(holder: BaseViewHolder, bean: LogisticsBeanListBean) {
        holder.itemView.findViewById<TextView>(R.id.item_logistics_AcceptStation).text = bean.context

        holder.itemView.findViewById<TextView>(R.id.item_logistics_AcceptTime).text = bean.time
    }
}
