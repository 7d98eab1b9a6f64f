/*
 * Binds a user coupon to a row: the amount, the threshold text, the expiry and a name that depends
 * on whether the coupon belongs to a merchant. coupon_user_status then sets an overlay image and
 * the text colours. For status 1, orderPrice decides whether the coupon is marked unusable.
 * convert reads orderPrice when each row is bound, so it must be set before binding, or rows must
 * be rebound after it changes.
 */
package com.example.jinhaigang.personal.adapter

import android.support.annotation.LayoutRes
import android.view.View
import com.example.jinhaigang.R
import com.example.jinhaigang.common.BaseAdapter
import com.example.jinhaigang.common.BaseViewHolder
import com.example.jinhaigang.common.getShopName
import com.example.jinhaigang.common.highlightText
import com.example.jinhaigang.model.Usercoupon
import kotlinx.android.synthetic.main.item_coupon.view.*

class CouponAdapter(@LayoutRes layoutResId :Int) : BaseAdapter<Usercoupon>(layoutResId){
    var orderPrice = ""
    override fun convert(holder: BaseViewHolder, usercoupon: Usercoupon) {
        holder.itemView.tv_item_coupon_price.text="￥"+usercoupon.coupon_user_price
        holder.itemView.tv_item_coupon_manjian.text="满"+usercoupon.coupon_user_money+"减"+usercoupon.coupon_user_price
        holder.itemView.tv_item_coupon_time.text="到期时间："+usercoupon.coupon_user_lasttime

        if (usercoupon.merchant>0){//优惠券的类型，0，全场通用，大于0，指定商家的
            // The shop name comes from the getShopName extension, called on the Context of the
            // row's root view.
            holder.itemView.tv_item_coupon_name.text=holder.getRootView().context.getShopName()+"专属优惠券"
        }else{
            holder.itemView.tv_item_coupon_name.text="示例商城全场通用"
        }
        // coupon_user_status：2 已使用，3 已过期
        when(usercoupon.coupon_user_status){
            "1"->{
                // Example: orderPrice "100" with coupon_user_money "120" gives 100 < 120, so the
                // unusable overlay shows; with "150" it is hidden. coupon_user_money is
                // force-unwrapped, so a null value throws here.
                if (orderPrice!=""){
                    val price = orderPrice.toDouble()//订单金额达到满减门槛
                    if (price>=usercoupon.coupon_user_money!!.toDouble()){
                        holder.itemView.img_item_coupon.visibility=View.GONE
                    }else{
                        holder.itemView.img_item_coupon.visibility=View.VISIBLE
                        holder.itemView.img_item_coupon.setImageResource(R.drawable.bukeyong)
                    }
                }else{
                    holder.itemView.img_item_coupon.visibility=View.GONE
                }
                // Each status branch sets the overlay visibility and all five text colours. A
                // status other than "1", "2" or "3" matches no branch, and this call leaves the
                // overlay and colours unchanged.
                holder.itemView.tv_item_coupon1.highlightText(color = R.color.yellowF1)
                holder.itemView.tv_item_coupon_price.highlightText(color = R.color.yellowF1)
                holder.itemView.tv_item_coupon_manjian.highlightText(color = R.color.yellowF1)
                holder.itemView.tv_item_coupon_name.highlightText(color = R.color.gray66)
                holder.itemView.tv_item_coupon_time.highlightText(color = R.color.gray99)
            }
            "2"->{
                holder.itemView.img_item_coupon.visibility=View.VISIBLE
                holder.itemView.img_item_coupon.setImageResource(R.drawable.yishiyong)
                holder.itemView.tv_item_coupon1.highlightText(color = R.color.gray99)
                holder.itemView.tv_item_coupon_price.highlightText(color = R.color.gray99)
                holder.itemView.tv_item_coupon_manjian.highlightText(color = R.color.gray99)
                holder.itemView.tv_item_coupon_name.highlightText(color = R.color.gray99)
                holder.itemView.tv_item_coupon_time.highlightText(color = R.color.gray99)
            }
            "3"->{
                // Expired coupons differ from used ones only in the overlay drawable, and their
                // text is greyed the same way.
                holder.itemView.img_item_coupon.visibility=View.VISIBLE
                holder.itemView.img_item_coupon.setImageResource(R.drawable.yiguoqi)
                holder.itemView.tv_item_coupon1.highlightText(color = R.color.gray99)
                holder.itemView.tv_item_coupon_price.highlightText(color = R.color.gray99)
                holder.itemView.tv_item_coupon_manjian.highlightText(color = R.color.gray99)
                holder.itemView.tv_item_coupon_name.highlightText(color = R.color.gray99)
                holder.itemView.tv_item_coupon_time.highlightText(color = R.color.gray99)
            }
        }
    }
}
