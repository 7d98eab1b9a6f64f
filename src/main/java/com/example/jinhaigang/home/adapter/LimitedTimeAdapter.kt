/*
 * Renders limited-time sale rows from a ProductBean: a rounded image, the title, the old and
 * current prices with a ￥ prefix, a progress bar of the sold share and a stock-left line. The only
 * outward hook is onGoClick, which the owner replaces to act when a row's go button is tapped; by
 * default it does nothing.
 */
package com.example.jinhaigang.home.adapter

import android.support.annotation.LayoutRes
import android.widget.ImageView
import android.widget.TextView
import com.example.jinhaigang.R
import com.example.jinhaigang.common.BaseAdapter
import com.example.jinhaigang.common.BaseViewHolder
import com.example.jinhaigang.model.ProductBean
import com.example.jinhaigang.util.AppLog
import com.example.jinhaigang.util.DecimalUtil
import com.example.jinhaigang.util.ui.TextProgressBar
import com.example.jinhaigang.util.ui.loadImage

class LimitedTimeAdapter(@LayoutRes layoutResId: Int) : BaseAdapter<ProductBean>(layoutResId){
    /**
     * The click listener reads this property when tapped, so a later reassignment also affects
     * rows that are already bound.
     */
    var onGoClick : (ProductBean) -> Unit = { }
    /**
     * 实现此方法用于数据与控件的绑定
     * @param helper BaseViewHolder 通用的ViewHolder
     * @param bean P 泛型实体
     */
    override fun convert(helper: BaseViewHolder, bean: ProductBean) {
        val ivImg = helper.itemView.findViewById<ImageView>(R.id.img_item_limited_time_img)
        ivImg.loadImage(bean.pro_pic, type = "CircularBead", radius = 6)
        val tvName = helper.itemView.findViewById<TextView>(R.id.tv_item_limited_time_name)
        tvName.text = bean.pro_title
        val tvOldPrice = helper.itemView.findViewById<TextView>(R.id.tv_item_limited_time_oldPrice)
        tvOldPrice.text ="￥" + bean.pro_oldprice.toString()
        val tvPrice = helper.itemView.findViewById<TextView>(R.id.tv_item_limited_time_price)
        tvPrice.text ="￥" + bean.pro_price.toString()

        //进度条
       val progress =  DecimalUtil.divide((bean.pro_kucun-bean.shengyu).toString(),bean.pro_kucun.toString(),2)
        AppLog.debug("=====progress==" + progress)
        val tpbProgress = helper.itemView.findViewById<TextProgressBar>(R.id.tpb_item_limited)
        tpbProgress.progress = progress.toDouble()

        val tvKucun = helper.itemView.findViewById<TextView>(R.id.tv_item_limited_kucun)
        tvKucun.text="仅剩" + bean.shengyu + "件"

        val tvGoOrder = helper.itemView.findViewById<TextView>(R.id.tv_item_limited_go)
        // The listener is replaced on every bind, so a recycled view always reports the bean it
        // currently shows.
        tvGoOrder.setOnClickListener {
            onGoClick.invoke(bean)
        }
    }
}
