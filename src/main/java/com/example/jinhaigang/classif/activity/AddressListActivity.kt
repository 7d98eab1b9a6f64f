/*
 * Shows the user's delivery addresses from the server and lets them pick, delete, edit or add an
 * address, or set one as the default. loadAddresses fetches the "index" action and fills the
 * adapter. It runs on first setup, on every restart, and after each successful delete or default
 * change, so the list catches up after the user returns from AddAddressActivity. When the "type"
 * extra is "select", tapping a row hands that address back to the caller. Deleting and setting the
 * default each wait for a confirm dialog before their request is sent.
 */
package com.example.jinhaigang.classif.activity

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.example.jinhaigang.R
import com.example.jinhaigang.classif.adapter.AddressListAdapter
import com.example.jinhaigang.common.AppConfig
import com.example.jinhaigang.common.BaseActivity
import com.example.jinhaigang.common.createParcelIntent
import com.example.jinhaigang.common.getToken
import com.example.jinhaigang.common.showProgressDialog
import com.example.jinhaigang.common.showShortToast
import com.example.jinhaigang.common.startActivityWithIntent
import com.example.jinhaigang.model.AddresBean
import com.example.jinhaigang.model.AddressListBean
import com.example.jinhaigang.model.base.BaseResultBean
import com.example.jinhaigang.util.AppLog
import com.example.jinhaigang.util.http.ApiCallback
import com.example.jinhaigang.util.http.ApiClient
import com.example.jinhaigang.util.http.LoadingTransformer
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_address_list.*

class AddressListActivity : BaseActivity() {

    // Set from the "type" extra in initData. Only "select" changes behaviour, because it turns a
    // row tap into a pick that ends the screen.
    private var type: String = ""
    // Built lazily on first access, so it does not matter which line in initData touches it first.
    @get:JvmName("listAdapter") private val adapter by lazy {
        AddressListAdapter(R.layout.item_address_list)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address_list)
    }

    // Runs when the user comes back from AddAddressActivity or any other screen, so saved or
    // edited addresses show without a manual refresh. Each time, it also opens a progress dialog.
    override fun onRestart() {
        super.onRestart()
        loadAddresses()
    }

    override fun initData() {
        img_head_left.setOnClickListener { finish() }
        tv_head_title.text = "收货地址"
        type = intent.getStringExtra("type")
        loadAddresses()
        rv_address_list.layoutManager = LinearLayoutManager(this)
        rv_address_list.adapter = getAdapter()
        getAdapter().setOnItemClickListener {
            if (getType() == "select") {
                // 返回选中的地址
                val bundle = Bundle()
                bundle.putParcelable("key", it)
                var intent = Intent()
                intent.putExtras(bundle)
                // The caller receives result code 2, with the chosen address as a Parcelable under
                // "key".
                setResult(2, intent)
                finish()
            }
        }
        getAdapter().onMoRenClick = {
            if (it.iszhu == 0) {
                // Only an address whose iszhu is 0 gets the prompt, so tapping the default mark on
                // the current default does nothing. The confirm action is on the negative button
                // and cancel is on the neutral one.
                android.app.AlertDialog.Builder(this).setTitle("提示")
                    .setMessage("是否设置默认地址?").setNegativeButton("确认",
                        DialogInterface.OnClickListener { dialog, which ->
                            updateAddress(it)
                        }).setNeutralButton("取消", SetDefaultCancelListener).show()
            }
        }
        // Deletion is sent by id only after the user confirms. Cancel uses a listener that does
        // nothing, so the dialog simply closes.
        getAdapter().onDelClick = {
            android.app.AlertDialog.Builder(this).setTitle("删除地址")
                .setMessage("是否确认删除地址?").setNegativeButton("确认",
                    DialogInterface.OnClickListener { dialog, which ->
                        deleteAddress(it.id)
                    }).setNeutralButton("取消", DeleteCancelListener).show()
        }
        // Opens the edit form with the address parcelled under "data" and with type "edit", the
        // exact value AddAddressActivity needs before it sends the id.
        getAdapter().onEditClick = {
            val intent = createParcelIntent(this,"data", it, AddAddressActivity::class.java)
            intent.putExtra("type", "edit")
            startActivity(intent)
        }
        // A new address opens the same form with type "add", so the form starts empty and sends no
        // id.
        tv_address_list_add.setOnClickListener {
            val intent = Intent()
            intent.putExtra("type", "add")
            startActivityWithIntent(this@AddressListActivity, AddAddressActivity::class.java, intent)
        }
    }

    // On a 200 reply, shows the server message and reloads the whole list instead of removing the
    // row locally. Any other code only shows the message.
    private fun deleteAddress(id: String) {
        val dialog = showProgressDialog(this)
        val map = mutableMapOf<String, String>()
        map["id"] = id
        map["token"] = getToken()
        ApiClient.getInstance()
                .request("address", "del", map)
                .compose(LoadingTransformer.create(dialog))
                .subscribe(object : ApiCallback<BaseResultBean<String>>(this@AddressListActivity, dialog) {
                    override fun onSubscribed(d: Disposable) {
                        this@AddressListActivity.disposables.add(d)
                    }

                    override fun onFailure(msg: String) {
                        showShortToast(this@AddressListActivity, msg)
                    }

                    override fun onSuccess(t: BaseResultBean<String>) {
                        AppLog.debug(t.toString())
                        if (t.code == 200) {
                            showShortToast(this@AddressListActivity, t.msg)
                            loadAddresses()
                        } else {
                            showShortToast(this@AddressListActivity, t.msg)
                        }
                    }
                })
    }

    // Sends the full address back under "edit" with iszhu forced to "1". On success the list
    // reloads without a toast, so the screen shows whichever address the server now marks as
    // default.
    private fun updateAddress(bean: AddresBean) {
        val dialog = showProgressDialog(this)
        ApiClient.getInstance()
                .request("address", "edit", buildEditParams(bean))
                .compose(LoadingTransformer.create(dialog))
                .subscribe(object : ApiCallback<BaseResultBean<String>>(this@AddressListActivity, dialog) {
                    override fun onSubscribed(d: Disposable) {
                        this@AddressListActivity.disposables.add(d)
                    }

                    override fun onFailure(msg: String) {
                        showShortToast(this@AddressListActivity, msg)
                    }

                    override fun onSuccess(t: BaseResultBean<String>) {
                        AppLog.debug(t.toString())
                        if (t.code == 200) {
                            loadAddresses()
                        } else {
                            showShortToast(this@AddressListActivity, t.msg)
                        }
                    }
                })
    }

    private fun buildEditParams(bean: AddresBean): Map<String, String> {
        val map = mutableMapOf<String, String>()
        // Every field is copied unchanged from the tapped row, so the request only changes the
        // default flag. For example, a row with iszhu 0 goes out with the same name, tel, city and
        // cityxx, and with iszhu "1".
        map["id"] = bean.id.toString()
        map["name"] = bean.name
        map["tel"] = bean.tel
        map["city"] = bean.city
        map["cityxx"] = bean.cityxx
        // 设为默认地址
        map["iszhu"] = "1"
        map["token"] = AppConfig.token
        return map
    }

    // On 200, replaces the adapter's items with t.data.address and shows the no-data view only
    // when that list is empty. On any other code, the previous rows stay on screen.
    private fun loadAddresses() {
        val dialog = showProgressDialog(this)
        val map = mutableMapOf<String, String>()
        map["token"] = getToken()
        ApiClient.getInstance()
                .request("address", "index", map)
                .compose(LoadingTransformer.create(dialog))
                .subscribe(object : ApiCallback<BaseResultBean<AddressListBean>>(this@AddressListActivity, dialog) {
                    override fun onSubscribed(d: Disposable) {
                        this@AddressListActivity.disposables.add(d)
                    }

                    override fun onFailure(msg: String) {
                        showShortToast(this@AddressListActivity, msg)
                    }

                    override fun onSuccess(t: BaseResultBean<AddressListBean>) {
                        AppLog.debug(t.toString())
                        if (t.code == 200) {
                            getAdapter().setItems(t.data.address)
                            if (t.data.address.isNotEmpty()) {
                                lin_address_list_noData.visibility = View.GONE
                            } else {
                                lin_address_list_noData.visibility = View.VISIBLE
                            }
                        } else {
                            showShortToast(this@AddressListActivity, t.msg)
                        }
                    }
                })
    }

    private fun getAdapter() = adapter

    // Public, and read by the row click listener to decide whether a tap picks an address.
    fun getType() = type
}
