/*
 * Binds product rows: a rounded image, the title, the current price, a struck-through market
 * price, and a cart icon. A tap on the icon hands the row's ProductBean to onGwcClick, a lambda
 * that the owner assigns and that does nothing by default.
 */
package com.example.jinhaigang.home.adapter

import android.graphics.Paint
import android.support.annotation.LayoutRes
import android.widget.ImageView
import android.widget.TextView
import com.example.jinhaigang.R
import com.example.jinhaigang.common.BaseAdapter
import com.example.jinhaigang.common.BaseViewHolder
import com.example.jinhaigang.model.ProductBean
import com.example.jinhaigang.util.ui.loadImage

class ProductListAdapter (@LayoutRes layoutResId: Int) : BaseAdapter<ProductBean>(layoutResId){

    var onGwcClick: (ProductBean) -> Unit = { }

    override fun convert(helper: BaseViewHolder, bean: ProductBean) {
        val ivImg = helper.itemView.findViewById<ImageView>(R.id.img_item_product_list_img)
        ivImg.loadImage(bean.pro_pic, type = "CircularBead", radius = 6)
        val tvName = helper.itemView.findViewById<TextView>(R.id.tv_item_product_list_name)
        tvName.text = bean.pro_title
        val tvPrice = helper.itemView.findViewById<TextView>(R.id.tv_item_product_list_price)
        tvPrice.text ="￥" + bean.pro_price.toString()

        val tvNoPrice = helper.itemView.findViewById<TextView>(R.id.tv_item_product_list_noPrice)
        tvNoPrice.text ="市场价￥" + bean.pro_oldprice.toString()
        //中划线
        tvNoPrice.paint.flags = tvNoPrice.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG

        val imgGwc = helper.itemView.findViewById<ImageView>(R.id.img_item_product_list_gwc)
        // The listener is set again on each bind, so a recycled row sends the bean it is currently
        // showing, not one from an earlier bind.
        imgGwc.setOnClickListener {
            onGwcClick.invoke(bean)
        }
    }
}
