/*
 * Shows a static screen whose only behavior is a fixed header title and a back button that closes
 * it.
 */
package com.example.jinhaigang.personal.activity

import android.os.Bundle
import com.example.jinhaigang.R
import com.example.jinhaigang.common.BaseActivity
import kotlinx.android.synthetic.main.activity_return_details.*

class ReturnDetailsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_return_details)
    }

    override fun initData() {
        img_head_left.setOnClickListener {
            finish()
        }
        tv_head_title.setText("申请退货")
    }
}
