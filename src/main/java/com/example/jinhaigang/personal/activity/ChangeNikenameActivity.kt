/*
 * Lets the user edit one name value and save it. initViews reads the current value from the
 * launching Intent, and initData shows it in the edit box and wires the header buttons. The right
 * header button sends the trimmed text, with the token, to the "vip"/"set" request. A reply code
 * of 200 closes the screen with a toast; any other code, or a failed request, only shows the
 * message and leaves the screen open for another try.
 */
package com.example.jinhaigang.personal.activity

import android.os.Bundle
import android.view.View
import com.example.jinhaigang.R
import com.example.jinhaigang.common.BaseActivity
import com.example.jinhaigang.common.getToken
import com.example.jinhaigang.common.showProgressDialog
import com.example.jinhaigang.common.showShortToast
import com.example.jinhaigang.model.base.BaseResultBean
import com.example.jinhaigang.util.AppLog
import com.example.jinhaigang.util.http.ApiCallback
import com.example.jinhaigang.util.http.ApiClient
import com.example.jinhaigang.util.http.LoadingTransformer
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_change_nikename.*

class ChangeNikenameActivity : BaseActivity() {

    // Holds the starting value. It is filled only in initViews, so the edit box would show an
    // empty string if initData ran before it.
    private var vipNikename = ""


    override fun initData() {
        img_head_left.setOnClickListener {
            finish()
        }

        // The right header text is hidden by default in the layout's header and is shown here
        // because it acts as the save button.
        tv_head_right.visibility = View.VISIBLE
        tv_head_title.text = "修改公司名称"
        tv_head_right.text = "保存"

        edt_change_nikename_name.setText(vipNikename)

        tv_head_right.setOnClickListener {
            // Input that is blank after trimming is ignored with no feedback; " Acme " would be
            // sent as "Acme".
            if (edt_change_nikename_name.text.toString().trim() != "") {
                updateNikename()
            }
        }
    }

    override fun initViews() {
        super.initViews()

        // Expects the launching Intent to carry the "vip_nikename" extra.
        vipNikename = intent.getStringExtra("vip_nikename")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_change_nikename)
    }

    private fun updateNikename() {
        val dialog = showProgressDialog()
        val map = HashMap<String, String>()
        map["token"] = getToken()
        map["vip_nikename"] = edt_change_nikename_name.text.toString().trim()
        ApiClient.getInstance().request("vip", "set", map)
                .compose(LoadingTransformer.create(dialog))
                .subscribe(object : ApiCallback<BaseResultBean<String>>(this@ChangeNikenameActivity, dialog) {
                    override fun onSubscribed(d: Disposable) {
                        // Adds the subscription to the inherited disposables collection, as every
                        // request in these screens does.
                        disposables.add(d)
                    }

                    override fun onSuccess(data: BaseResultBean<String>) {
                        AppLog.debug(data.toString())
                        if (data.code == 200) {
                            finish()
                            showShortToast(this@ChangeNikenameActivity, "修改成功")
                        } else {
                            showShortToast(this@ChangeNikenameActivity, data.msg)
                        }
                    }

                    override fun onFailure(msg: String) {
                        showShortToast(this@ChangeNikenameActivity, msg)
                    }
                })

    }
}
