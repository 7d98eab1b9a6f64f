/*
 * Shows a set of poster images and a code image fetched from the server, and lets the user save
 * the rendered code area to the photo album. initData starts a single request. On a 200 response,
 * showQrcode fills the pager and only then wires the header's right button, so saving is
 * unavailable until a load succeeds. Saving goes through a confirmation dialog, a storage
 * permission check on API 23 and up, a view-to-bitmap render of lin_code_image, and AlbumSaver.
 */
package com.example.jinhaigang.personal.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.View
import com.example.jinhaigang.R
import com.example.jinhaigang.common.BaseActivity
import com.example.jinhaigang.common.getToken
import com.example.jinhaigang.common.showLongToast
import com.example.jinhaigang.common.showProgressDialog
import com.example.jinhaigang.common.showShortToast
import com.example.jinhaigang.login.GuideViewAdapter
import com.example.jinhaigang.model.QrcodeBean
import com.example.jinhaigang.model.base.BaseResultBean
import com.example.jinhaigang.util.AppLog
import com.example.jinhaigang.util.http.ApiCallback
import com.example.jinhaigang.util.http.ApiClient
import com.example.jinhaigang.util.http.LoadingTransformer
import com.example.jinhaigang.util.ui.AlbumSaver
import com.example.jinhaigang.util.ui.loadImage
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_qrcode.*
import kotlinx.android.synthetic.main.item_qrcode.view.*
import java.util.ArrayList

class QrcodeActivity : BaseActivity() {

    private fun loadQrcode() {
        val dialog = showProgressDialog()
        // The same progress dialog is handed to both the loading transformer and the callback. The
        // request sends "vip" and "ewm" with a single token parameter taken from getToken().
        ApiClient.getInstance().request("vip", "ewm", hashMapOf<String, String>().also { it["token"] = getToken() })
                .compose(LoadingTransformer.create(dialog))
                .subscribe(object : ApiCallback<BaseResultBean<QrcodeBean>>(this@QrcodeActivity, dialog) {
                    override fun onSubscribed(d: Disposable) {
                        // Keeps the subscription in the activity's disposables collection so it is
                        // held alongside the activity's other subscriptions.
                        disposables.add(d)
                    }

                    override fun onSuccess(bean: BaseResultBean<QrcodeBean>) {
                        AppLog.debug(bean.toString())
                        // Only a code of 200 counts as success, and any other code shows the
                        // server's message instead. Transport errors arrive in onFailure, not
                        // here.
                        if (bean.code == 200) {
                            showQrcode(bean.data)
                        } else {
                            showShortToast(bean.msg)
                        }
                    }

                    override fun onFailure(error: String) {
                        showShortToast(error)
                    }
                })
    }

    override fun initData() {
        img_head_left.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })
        tv_head_title.setText("分享海报")
        tv_head_right.setText("保存到相册")
        tv_head_right.setVisibility(View.VISIBLE)
        loadQrcode()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qrcode)
    }

    private fun showQrcode(qrcodeBean: QrcodeBean) {
        val views = ArrayList<View>()
        // Inflates one page per haibao entry, each showing that entry's thumbnail. An empty list
        // leaves the pager with no pages.
        for (i in 0 until qrcodeBean.haibao.size) {
            val view = layoutInflater.inflate(R.layout.item_qrcode, null)
            view.img_item_qrcode.loadImage(qrcodeBean.haibao[i].thumbnail)
            views.add(view)
        }
        val adapter = GuideViewAdapter(views)
        vp_qrcode.setAdapter(adapter)
        // The limit equals the page count so every page stays built; for example, three posters
        // give a limit of three.
        vp_qrcode.setOffscreenPageLimit(views.size)
        img_qrcode_ewm.loadImage(qrcodeBean.ewm)
        // The listener is attached here rather than in initData, so the save action exists only
        // after data has loaded.
        tv_head_right.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                AlertDialog.Builder(this@QrcodeActivity)
                        .setTitle("提示").setMessage("是否保存到相册?")
                        .setNegativeButton("确认") { _, _ ->
                            checkPermissionAndSave() }
                        .setNeutralButton("取消") { _, _ -> }
                        .show()
            }
        })
    }

    /**
     * Renders the view's current content. It re-measures the view at exactly its current width and
     * height and lays it out again at its current x and y. It then copies the drawing cache from
     * (0,0) over the measured size into a bitmap, and finally turns the cache off and destroys it.
     * A null view yields null.
     */
    private fun getViewBitmap(view: View?): Bitmap? {
        if (view == null) {
            return null
        }
        view.isDrawingCacheEnabled = true
        view.buildDrawingCache()
        val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                view.width, View.MeasureSpec.EXACTLY)
        val heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                view.height, View.MeasureSpec.EXACTLY)
        view.measure(widthMeasureSpec, heightMeasureSpec)
        view.layout(view.x.toInt(), view.y.toInt(),
                view.x.toInt() + view.measuredWidth, view.y.toInt() + view.measuredHeight)
        val bitmap = Bitmap.createBitmap(view.drawingCache,
                0, 0, view.measuredWidth, view.measuredHeight)
        view.isDrawingCacheEnabled = false
        view.destroyDrawingCache()
        return bitmap
    }

    /**
     * The value returned by subscribe below is not kept, and this annotation silences the matching
     * lint check.
     */
    @SuppressLint("CheckResult")
    private fun checkPermissionAndSave() {
        // Before API 23, storage permissions are granted at install time, so saving proceeds
        // directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            saveQrcodeToAlbum()
        } else {
            // RxPermissions emits one Boolean, which is true only when both the read and the write
            // permission are granted.
            RxPermissions(this)
                    .request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(Consumer<Boolean> { granted ->
                        if (granted) {
                            saveQrcodeToAlbum()
                        } else {
                            showLongToast("保存图片需申请外部存储权限")
                        }
                    })
        }
    }

    private fun saveQrcodeToAlbum() {
        // The toast reflects AlbumSaver's boolean result. A null bitmap from getViewBitmap is
        // passed through unchanged.
        if (AlbumSaver.saveBitmap(this, getViewBitmap(lin_code_image))) {
            showShortToast("保存图片成功")
        } else {
            showShortToast("保存图片失败，请稍后重试")
        }
    }
}
