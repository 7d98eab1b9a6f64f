/*
 * Binds one saved product: its picture, title, current price and struck-through market price, plus
 * a delete icon that hands the bean to onDelClick. The adapter does not remove the row itself;
 * whatever is assigned to onDelClick decides what deletion does.
 */
package com.example.jinhaigang.personal.adapter

import android.graphics.Paint
import android.support.annotation.LayoutRes
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.example.jinhaigang.R
import com.example.jinhaigang.common.BaseAdapter
import com.example.jinhaigang.common.BaseViewHolder
import com.example.jinhaigang.model.CollectBean
import com.example.jinhaigang.util.ui.ImageLoader

class MyCollectionAdapter (@LayoutRes layoutResId:Int):BaseAdapter<CollectBean>(layoutResId){

    /**
     * The default is a no-op, so taps on delete do nothing until a handler is assigned.
     */
    var onDelClick:(CollectBean) -> Unit = {}

    override fun convert(holder: BaseViewHolder, bean: CollectBean) {
        ImageLoader.loadImage(holder.itemView.findViewById<ImageView>(R.id.img_item_my_collection_img), bean.pro_pic,false,"CircularBead",6)
        holder.itemView.findViewById<TextView>(R.id.tv_item_my_collection_name).text = bean.pro_title
        // For example, a pro_price of 99 shows as "￥99". The value is inserted as it is, with no
        // number formatting.
        holder.itemView.findViewById<TextView>(R.id.tv_item_my_collection_price).text = "￥${bean.pro_price}"
        holder.itemView.findViewById<TextView>(R.id.tv_item_my_collection_noPrice).text = "市场价￥${bean.pro_oldprice}"
        // Strike-through is added to the paint's other flags.
        holder.itemView.findViewById<TextView>(R.id.tv_item_my_collection_noPrice).paint.apply { flags = flags or Paint.STRIKE_THRU_TEXT_FLAG }//设置中划线


        holder.itemView.findViewById<ImageView>(R.id.img_item_my_collection_del).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                onDelClick(bean)
            }
        })
    }

}
