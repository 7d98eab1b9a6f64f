/*
 * Shows the details of one record identified by the "mx_id" extra. initViews reads the id, and
 * initData sets the header and calls loadDetails, which sends the id and token to the
 * "vip"/"tixian_xx" request. On code 200, showDetails fills the labels from the returned
 * DetailedDetailsBean; other codes or failures only toast the message. Whether the status label
 * and the remark row are shown depends on mx_type, tx_type and state.
 */
package com.example.jinhaigang.personal.activity

import android.os.Bundle
import android.view.View
import com.example.jinhaigang.R
import com.example.jinhaigang.common.BaseActivity
import com.example.jinhaigang.common.getToken
import com.example.jinhaigang.common.showProgressDialog
import com.example.jinhaigang.common.showShortToast
import com.example.jinhaigang.model.DetailedDetailsBean
import com.example.jinhaigang.model.base.BaseResultBean
import com.example.jinhaigang.util.AppLog
import com.example.jinhaigang.util.http.ApiCallback
import com.example.jinhaigang.util.http.ApiClient
import com.example.jinhaigang.util.http.LoadingTransformer
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_detailed_details.*

class DetailedDetailsActivity : BaseActivity() {

    // Filled only in initViews; loadDetails sends it unchanged, so it must be set before initData
    // triggers the request.
    private var mxId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detailed_details)
    }

    override fun initViews() {
        super.initViews()
        // Expects the launching Intent to carry the "mx_id" extra.
        mxId = intent.getStringExtra("mx_id")
    }

    override fun initData() {
        img_head_left.setOnClickListener {
            finish()
        }
        tv_head_title.text = "明细详情"

        loadDetails()
    }

    private fun loadDetails() {
        val dialog = showProgressDialog()
        val map = HashMap<String, String>()
        map["mx_id"] = mxId
        map["token"] = getToken()
        ApiClient.getInstance().request("vip", "tixian_xx", map)
                .compose(LoadingTransformer.create(dialog))
                .subscribe(object : ApiCallback<BaseResultBean<DetailedDetailsBean>>(this@DetailedDetailsActivity, dialog) {
                    override fun onSubscribed(d: Disposable) {
                        disposables.add(d)
                    }

                    override fun onSuccess(data: BaseResultBean<DetailedDetailsBean>) {
                        AppLog.debug(data.toString())
                        if (data.code == 200) {
                            showDetails(data.data)
                        } else {
                            showShortToast(this@DetailedDetailsActivity, data.msg)
                        }
                    }

                    override fun onFailure(msg: String) {
                        showShortToast(this@DetailedDetailsActivity, msg)
                    }

                })
    }

    private fun showDetails(data: DetailedDetailsBean) {
        tv_detailed_details_type.text = data.jiaoyi_type
        tv_detailed_details_price.text = data.mx_num.toString()
        tv_detailed_details_remake.text = data.mx_from.toString()
        // The remark row is hidden at the start of every call, so only state 3 below can reveal
        // it.
        rel_detailed_details_beizhu.visibility = View.GONE

        // Only records with mx_type 2 and a non-zero tx_type show the status label; every other
        // combination hides it.
        if (data.mx_type == 2) {
            if (data.tx_type == 0) {
                rel_detailed_details_beizhu.visibility = View.GONE
                tv_detailed_details_shenhe.visibility = View.GONE
            } else {
                tv_detailed_details_shenhe.visibility = View.VISIBLE
                // States 1 and 2 only set the label text, while state 3 also shows the remark row
                // with mx_beizhu. Any other state leaves the label visible with whatever text it
                // already had.
                when (data.state) {
                    1 -> {
                        tv_detailed_details_shenhe.text = "审核中"
                    }

                    2 -> {
                        tv_detailed_details_shenhe.text = "已提现"
                    }

                    3 -> {
                        tv_detailed_details_shenhe.text = "未通过"
                        rel_detailed_details_beizhu.visibility = View.VISIBLE
                        tv_detailed_details_beizhu.text = data.mx_beizhu
                    }
                }
            }
        } else {
            tv_detailed_details_shenhe.visibility = View.GONE
        }

        // Time and order number are filled for every record, whatever its type.
        tv_detailed_details_time.text = data.mx_addtime
        tv_detailed_details_diangdanhao.text = data.number
    }
}
