/*
 * Shows the confirmation screen after an order is placed, filling its labels from an
 * OrderSettlementBean read from the intent extras under "data". The layout is set in onCreate and
 * initData looks up its views, so initData must run after the layout is set. Tapping the
 * order-details text opens OrderDetailsActivity for this order.
 */
package com.example.jinhaigang.cart.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.example.jinhaigang.R
import com.example.jinhaigang.common.BaseActivity
import com.example.jinhaigang.common.getParcelableExtra
import com.example.jinhaigang.common.highlightText
import com.example.jinhaigang.common.startActivityWithIntent
import com.example.jinhaigang.model.OrderSettlementBean
import com.example.jinhaigang.personal.activity.OrderDetailsActivity

class SuccessfullyOrderedActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_successfully_ordered)
    }

    override fun initData() {
        findViewById<ImageView>(R.id.img_head_left).setOnClickListener { finish() }
        val order = getParcelableExtra<OrderSettlementBean>("data")

        findViewById<TextView>(R.id.tv_successfully_ordered_price).text = order.order_paymoney
        findViewById<TextView>(R.id.tv_successfully_ordered_order_number).text = "订单编号:  ${order.order_number}"
        // Each label starts with a five-character prefix such as "订单编号:" at indices 0 to 4, so
        // start = 5 begins the highlight at the two spaces before the value.
        findViewById<TextView>(R.id.tv_successfully_ordered_order_number).highlightText(start = 5, color = R.color.black33)
        findViewById<TextView>(R.id.tv_successfully_ordered_order_time).text = "下单时间:  ${order.order_addtimes}"
        findViewById<TextView>(R.id.tv_successfully_ordered_order_time).highlightText(start = 5, color = R.color.black33)
        findViewById<TextView>(R.id.tv_successfully_ordered_phone).text = "客服电话:  ${order.merchant_tel}"
        findViewById<TextView>(R.id.tv_successfully_ordered_phone).highlightText(start = 5, color = R.color.black33)

        findViewById<TextView>(R.id.tv_successfully_ordered_ddxx).setOnClickListener {
            val intent = Intent()
            intent.putExtra("order_id", order.order_id.toString())
            startActivityWithIntent(OrderDetailsActivity::class.java, intent)
            // Finishing right after the launch keeps this screen off the back stack, so Back from
            // the details screen skips it.
            finish()
        }
    }
}
