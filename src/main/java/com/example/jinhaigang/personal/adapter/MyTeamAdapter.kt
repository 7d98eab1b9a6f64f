/*
 * Binds one team member record into a list row. The base adapter calls convert for each item,
 * which loads the avatar through ImageLoader and fills five text views from the record's fields.
 */
package com.example.jinhaigang.personal.adapter

import android.support.annotation.LayoutRes
import android.widget.TextView

import com.example.jinhaigang.R
import com.example.jinhaigang.common.BaseAdapter
import com.example.jinhaigang.common.BaseViewHolder
import com.example.jinhaigang.model.MyTeamBean
import com.example.jinhaigang.util.ui.ImageLoader

import de.hdodenhof.circleimageview.CircleImageView

class MyTeamAdapter(@LayoutRes layoutResId: Int) : BaseAdapter<MyTeamBean>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: MyTeamBean) {
        // Uses the ImageLoader defaults: center crop, a default image while loading and on error,
        // and a relative path gets the image host prefix.
        ImageLoader.loadImage(helper.itemView.findViewById<CircleImageView>(R.id.civ_item_my_team_logo),item.vip_userlogo)
        helper.itemView.findViewById<TextView>(R.id.tv_item_my_team_name).text = item.vip_nikename
        helper.itemView.findViewById<TextView>(R.id.tv_item_my_team_time).text = "加入时间："+item.vip_addtime
        helper.itemView.findViewById<TextView>(R.id.tv_item_my_team_ddsl).text = item.order_num
        helper.itemView.findViewById<TextView>(R.id.tv_item_my_team_jyje).text = item.order_money
        helper.itemView.findViewById<TextView>(R.id.tv_item_my_team_fyje).text = item.yongjin_price
    }

}
