/*
 * Collects a delivery address on a form and sends it to the server as a new address or as an edit
 * of an existing one. initData reads the "type" extra. When the type is not "add", it fills the
 * form from the parcelled "data" address. It also wires up the region picker and the save button.
 * A save runs validateForm first, then buildParams turns the fields and the login token into a
 * request map, and saveAddress posts that map under "address" with type as the action. A 200 reply
 * closes the screen, and the list screen reloads its rows when it restarts.
 */
package com.example.jinhaigang.classif.activity

import android.annotation.SuppressLint
import android.os.Bundle
import com.example.jinhaigang.R
import com.example.jinhaigang.common.AppConfig
import com.example.jinhaigang.common.BaseActivity
import com.example.jinhaigang.common.getParcelableExtra
import com.example.jinhaigang.common.showProgressDialog
import com.example.jinhaigang.common.showShortToast
import com.example.jinhaigang.model.AddresBean
import com.example.jinhaigang.model.base.BaseResultBean
import com.example.jinhaigang.util.AppLog
import com.example.jinhaigang.util.assist.CityDataParser
import com.example.jinhaigang.util.http.ApiCallback
import com.example.jinhaigang.util.http.ApiClient
import com.example.jinhaigang.util.http.LoadingTransformer
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_add_address.*

class AddAddressActivity : BaseActivity() {

    // Holds the "type" extra. "add" creates an address and any other value is treated as an edit.
    // The same string is also passed as the action to request.
    private var type: String = ""
    // Address being edited. It stays null when type is "add", and buildParams reads its id only
    // when type is exactly "edit".
    private var bean: AddresBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_address)
    }

    override fun initData() {
        img_head_left.setOnClickListener { finish() }
        type = intent.getStringExtra("type")
        if (type == "add") {
            tv_head_title.text = "添加新地址"
        } else {
            tv_head_title.text = "编辑地址"
            // Only the non-add path reads the passed address, so in add mode the form starts
            // empty.
            bean = getParcelableExtra<AddresBean>(this, "data")
            // 回显
            fillForm(bean!!)
        }
        tv_add_address_address.setOnClickListener {
            showCityPicker()
        }

        tv_add_address.setOnClickListener {
            if (validateForm()) saveAddress()
        }
    }

    // Checks the fields in on-screen order and stops at the first empty one, so each tap shows at
    // most one toast. Text made only of spaces is not empty, so it passes.
    private fun validateForm(): Boolean {
        if (edt_add_address_name.text.toString().isEmpty()) {
            showShortToast(this, "请输入收货人姓名")
            return false
        }
        if (edt_add_address_phone.text.toString().isEmpty()) {
            showShortToast(this, "请输入手机号码")
            return false
        }
        if (tv_add_address_address.text.toString().isEmpty()) {
            showShortToast(this, "请选择收货地址")
            return false
        }
        if (edt_add_address_address.text.toString().isEmpty()) {
            showShortToast(this, "请输入您的详细地址")
            return false
        }
        return true
    }

    // The server's reply decides the outcome, and the activity's disposables hold the
    // subscription.
    private fun saveAddress() {
        val dialog = showProgressDialog(this)
        ApiClient.getInstance()
            .request("address", type, buildParams())
            .compose(LoadingTransformer.create(dialog))
            .subscribe(object : ApiCallback<BaseResultBean<String>>(this@AddAddressActivity, dialog) {
                override fun onSubscribed(d: Disposable) {
                    this@AddAddressActivity.disposables.add(d)
                }

                override fun onFailure(msg: String) {
                    showShortToast(this@AddAddressActivity, msg)
                }

                override fun onSuccess(t: BaseResultBean<String>) {
                    AppLog.debug(t.toString())
                    // Only code 200 closes the screen. Any other code shows the server message and
                    // leaves the form filled, so the user can correct it and tap save again.
                    if (t.code == 200) {
                        showShortToast(this@AddAddressActivity, t.msg)
                        finish()
                    } else {
                        showShortToast(this@AddAddressActivity, t.msg)
                    }
                }
            })
    }

    private fun buildParams(): Map<String, String> {
        val map = mutableMapOf<String, String>()
        // The id tells the server which address to change. It is sent only for the exact value
        // "edit", which is the value AddressListActivity passes.
        if (type == "edit") {
            map["id"] = bean!!.id.toString()
        }
        map["name"] = edt_add_address_name.text.toString()
        map["tel"] = edt_add_address_phone.text.toString()
        map["city"] = tv_add_address_address.text.toString()
        map["cityxx"] = edt_add_address_address.text.toString()
        // A checked box sends "1" to mark the default address and an unchecked box sends "0".
        // fillForm reads this back and ticks the box only for 1.
        if (cb_add_address.isChecked) {
            map["iszhu"] = "1"
        } else {
            map["iszhu"] = "0"
        }
        map["token"] = AppConfig.token
        return map
    }

    // Parses "province.json" from assets again each time the field is tapped, then shows a
    // three-level picker. options2 is indexed by province, and options3 by province and then city,
    // so the three selected indexes name matching places. For example, indexes 0, 1, 2 give
    // options1[0] + " " + options2[0][1] + " " + options3[0][1][2], and that space-joined text is
    // later sent as "city".
    @SuppressLint("SetTextI18n")
    private fun showCityPicker() {
        val resultBean = CityDataParser.buildResultBean(CityDataParser.parseProvinceList(CityDataParser.readAssetFile("province.json")))
        val pvOptions = com.bigkoo.pickerview.builder.OptionsPickerBuilder(this,
            com.bigkoo.pickerview.listener.OnOptionsSelectListener { options1, option2, options3, v ->
                tv_add_address_address.text = resultBean.options1.get(options1) + " " +
                                resultBean.options2.get(options1)[option2] + " " +
                                resultBean.options3.get(options1)[option2][options3]
            }).setTitleText("请选择省市区").setContentTextSize(16)
            .setLineSpacingMultiplier(2f).isDialog(false).build<String>()
        // The three lists must keep the same nesting shape, or the indexes used in the select
        // listener would not line up.
        pvOptions.setPicker(resultBean.options1, resultBean.options2 as List<List<String>>, resultBean.options3 as List<List<List<String>>>)
        pvOptions.show()
    }

    // Mirrors buildParams field for field, so an edited address goes back to the server under the
    // same keys. The checkbox is ticked only when iszhu is exactly 1.
    private fun fillForm(bean: AddresBean) {
        edt_add_address_name.setText(bean.name)
        edt_add_address_phone.setText(bean.tel)
        tv_add_address_address.text = bean.city
        edt_add_address_address.setText(bean.cityxx)
        cb_add_address.isChecked = bean.iszhu == 1
    }
}
