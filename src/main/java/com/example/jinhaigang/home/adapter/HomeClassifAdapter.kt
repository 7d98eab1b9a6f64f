/*
 * Fills each home category cell from an IconBean. It loads the thumbnail into the image view
 * through the project's loadImage extension and puts the title in the text view, and it sets no
 * click handling here.
 */
package com.example.jinhaigang.home.adapter

import android.support.annotation.LayoutRes
import android.widget.ImageView
import android.widget.TextView
import com.example.jinhaigang.R
import com.example.jinhaigang.common.BaseAdapter
import com.example.jinhaigang.common.BaseViewHolder
import com.example.jinhaigang.model.IconBean
import com.example.jinhaigang.util.ui.loadImage

class HomeClassifAdapter (@LayoutRes layoutResId: Int) : BaseAdapter<IconBean>(layoutResId){
    /**
     * 实现此方法用于数据与控件的绑定
     * @param helper BaseViewHolder 通用的ViewHolder
     * @param bean P 泛型实体
     */
    override fun convert(helper: BaseViewHolder, bean: IconBean) {
        val imgImg = helper.itemView.findViewById<ImageView>(R.id.img_item_home_classif_img)
        // Only the source is passed, so loadImage's default options apply, unlike the
        // rounded-corner calls in the product adapters.
        imgImg.loadImage(bean.thumbnail)

        val tvName = helper.itemView.findViewById<TextView>(R.id.tv_item_home_classif_name)
        tvName.text = bean.title
    }
}
