/*
 * Binds one balance-detail entry to a list row. Rows with mx_type 2 show a fixed drawable and a
 * green amount, and every other type shows the user logo and a yellow amount. The name, order
 * number, time and a status label are then filled for every row. The label is chosen by mx_type
 * first, then by tx_type, then by state.
 */
package com.example.jinhaigang.personal.adapter

import android.support.annotation.LayoutRes
import com.example.jinhaigang.R
import com.example.jinhaigang.common.BaseAdapter
import com.example.jinhaigang.common.BaseViewHolder
import com.example.jinhaigang.common.highlightText
import com.example.jinhaigang.model.BalanceDetailsListBean
import com.example.jinhaigang.util.ui.loadImage
import kotlinx.android.synthetic.main.item_balance_details.view.*

class BalanceDetailsAdapter(@LayoutRes layoutResId: Int) : BaseAdapter<BalanceDetailsListBean>(layoutResId) {
    override fun convert(holder: BaseViewHolder, bean: BalanceDetailsListBean) {
        if(bean.mx_type==2){
            holder.itemView.civ_item_balance_details_logo.setImageResource(R.drawable.tixian)
            holder.itemView.tv_item_balance_details_price.text =bean.money.toString()
            holder.itemView.tv_item_balance_details_price.highlightText(color = R.color.green09)
        }else{
            holder.itemView.civ_item_balance_details_logo.loadImage(bean.userlogo)
            holder.itemView.tv_item_balance_details_price.text = bean.money.toString()
            holder.itemView.tv_item_balance_details_price.highlightText(color = R.color.yellowF1)
        }

        holder.itemView.tv_item_balance_details_name.text=bean.mx_from
        holder.itemView.tv_item_balance_details_ddh.text="订单号："+bean.number
        holder.itemView.tv_item_balance_details_time.text=bean.mx_addtime
        // For mx_type 2, tx_type 0 gives the paid label whatever state holds. Otherwise state 1, 2
        // or 3 picks a label, and any other state leaves the field empty. Every other mx_type
        // always shows the issued label.
        val state=if (bean.mx_type==2){
            if (bean.tx_type==0) "已支付" else {
                when(bean.state){
                    1->"审核中"
                    2->"已提现"
                    3->"未通过"
                    else->""
                }
            }
        }else{
            "已发放"
        }
        holder.itemView.tv_item_balance_details_state.text=state
    }
}
