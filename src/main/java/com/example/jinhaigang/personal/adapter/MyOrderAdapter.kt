/*
 * Binds one order card per OrderlistBean: header text, a nested list of the order's product lines,
 * a status label, and two action buttons whose visibility and wording follow the order's status
 * fields. Each bind builds a fresh MyOrderItemAdapter for the nested RecyclerView. That adapter's
 * row clicks go to this adapter's own item click listener, which receives the whole order. The
 * gray and red buttons pass the bound order to lambdas registered through the setters. Both
 * lambdas default to doing nothing, so button taps have no effect until a setter is called.
 */
package com.example.jinhaigang.personal.adapter

import android.support.annotation.LayoutRes
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.example.jinhaigang.R
import com.example.jinhaigang.common.BaseAdapter
import com.example.jinhaigang.common.BaseViewHolder
import com.example.jinhaigang.model.OrderlistBean

/**
 * The layout passed to BaseAdapter must contain every view id looked up in convert, since each
 * lookup result is used without a null check.
 */
class MyOrderAdapter(
        @LayoutRes layoutId: Int
) : BaseAdapter<OrderlistBean>(layoutId) {

    // click on the gray button (tv_item_my_order_ckwl)
    private var grayClickListener: (OrderlistBean) -> Unit = {}
    /**
     * Replaces the gray-button handler. The click lambdas set in convert read this property when
     * tapped, so a new handler also applies to cards already on screen.
     */
    fun setGrayClickListener(listener: (OrderlistBean) -> Unit) {
        grayClickListener = listener
    }

    // click on the red button (tv_item_my_order_qrsh)
    private var redClickListener: (OrderlistBean) -> Unit = {}
    fun setRedClickListener(listener: (OrderlistBean) -> Unit) {
        redClickListener = listener
    }

    /**
     * Returns the current gray handler, or the no-op default if none was set.
     */
    fun getGrayClickListener(): (OrderlistBean) -> Unit {
        return grayClickListener
    }

    fun getRedClickListener(): (OrderlistBean) -> Unit {
        return redClickListener
    }

    override fun convert(holder: BaseViewHolder, item: OrderlistBean) {
        val itemView = holder.itemView
        itemView.findViewById<TextView>(R.id.tv_item_my_order_ddh).text = "订单号:${item.order_number}"
        itemView.findViewById<TextView>(R.id.tv_item_my_order_time).text = item.order_addtime
        // Counts product lines, not units: two lines with quantities 3 and 1 show 共2件, and a null
        // list counts as 0.
        itemView.findViewById<TextView>(R.id.tv_item_my_order_num).text = "共${item.order_xx.orEmpty().size}件 合计"
        itemView.findViewById<TextView>(R.id.tv_item_my_order_allPrice).text = "￥" + item.order_paymoney
        // A new child adapter and layout manager are created on every bind, so a recycled card
        // never keeps the previous order's products.
        val adapter = MyOrderItemAdapter(R.layout.item_my_order_item)

        itemView.findViewById<RecyclerView>(R.id.rv_item_my_order)
                .layoutManager = LinearLayoutManager(holder.getRootView().context)
        itemView.findViewById<RecyclerView>(R.id.rv_item_my_order)
                .adapter = adapter
        itemView.findViewById<RecyclerView>(R.id.rv_item_my_order)
                .isNestedScrollingEnabled = false

        adapter.setItems(item.order_xx.orEmpty())
        // Tapping any product row reports the parent order rather than the tapped OrderXxBean.
        adapter.setOnItemClickListener {
            onItemClickListener.invoke(item)
        }
        // order status decides the status label and the two action buttons
        when (item.order_status) {
            // Status 4 hides both buttons, so the card shows only its label.
            4 -> {
                itemView.findViewById<TextView>(R.id.tv_item_my_order_type).text = "已取消"
                itemView.findViewById<TextView>(R.id.tv_item_my_order_ckwl).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_item_my_order_qrsh).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tv_item_my_order_qrsh).text = "立即评价"
            }
            // Status 1 shows both buttons, the gray one worded 取消订单 and the red one 立即付款.
            1 -> {
                itemView.findViewById<TextView>(R.id.tv_item_my_order_type).text = "待付款"
                itemView.findViewById<TextView>(R.id.tv_item_my_order_ckwl).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_item_my_order_qrsh).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tv_item_my_order_ckwl).text = "取消订单"
                itemView.findViewById<TextView>(R.id.tv_item_my_order_qrsh).text = "立即付款"
            }
            2 -> {
                when {
                    // Within status 2, an order_fh_status of 1 hides both buttons. Any other value
                    // shows only the red button, worded 确认收货.
                    item.order_fh_status == 1 -> {
                        itemView.findViewById<TextView>(R.id.tv_item_my_order_type).text = "待发货"
                        itemView.findViewById<TextView>(R.id.tv_item_my_order_ckwl).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.tv_item_my_order_qrsh).visibility = View.GONE
                    }

                    else -> {
                        itemView.findViewById<TextView>(R.id.tv_item_my_order_type).text = "待收货"
                        itemView.findViewById<TextView>(R.id.tv_item_my_order_ckwl).visibility = View.GONE
                        itemView.findViewById<TextView>(R.id.tv_item_my_order_qrsh).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.tv_item_my_order_qrsh).text = "确认收货"
                    }
                }
            }
            3 -> {
                // For status 3, the gray button appears only when order_ispj is 1. This is
                // independent of the order_istk branch below, which picks the label and the red
                // button.
                if (item.order_ispj == 1) {
                    itemView.findViewById<TextView>(R.id.tv_item_my_order_ckwl).visibility = View.VISIBLE
                    itemView.findViewById<TextView>(R.id.tv_item_my_order_ckwl).text = "立即评价"
                } else {
                    itemView.findViewById<TextView>(R.id.tv_item_my_order_ckwl).visibility = View.GONE
                }
                // An order_istk of 1 shows 已完成 and offers 申请售后 on the red button. Values 2 and 3
                // hide that button and show their own labels, and any other value shows 已完成 with
                // no red button.
                when (item.order_istk) {
                    1 -> {
                        itemView.findViewById<TextView>(R.id.tv_item_my_order_type).text = "已完成"
                        itemView.findViewById<TextView>(R.id.tv_item_my_order_qrsh).visibility = View.VISIBLE
                        itemView.findViewById<TextView>(R.id.tv_item_my_order_qrsh).text = "申请售后"
                    }
                    2 -> {
                        itemView.findViewById<TextView>(R.id.tv_item_my_order_type).text = "售后申请中"
                        itemView.findViewById<TextView>(R.id.tv_item_my_order_qrsh).visibility = View.GONE

                    }
                    3 -> {
                        itemView.findViewById<TextView>(R.id.tv_item_my_order_type).text = "售后已处理"
                        itemView.findViewById<TextView>(R.id.tv_item_my_order_qrsh).visibility = View.GONE
                    }
                    else -> {
                        itemView.findViewById<TextView>(R.id.tv_item_my_order_type).text = "已完成"
                        itemView.findViewById<TextView>(R.id.tv_item_my_order_qrsh).visibility = View.GONE
                    }
                }
            }
            else -> {
                // An unknown status blanks the label and leaves both buttons' visibility and text
                // as the previous bind of this view set them.
                itemView.findViewById<TextView>(R.id.tv_item_my_order_type).text = ""
            }

        }
        // Handlers are reattached on each bind so they capture the order now shown. A handler
        // receives only the order, so it must derive the button's current meaning from the order's
        // status fields.
        itemView.findViewById<TextView>(R.id.tv_item_my_order_ckwl).setOnClickListener {
            grayClickListener(item)
        }
        itemView.findViewById<TextView>(R.id.tv_item_my_order_qrsh).setOnClickListener {
            redClickListener(item)
        }

    }

}
