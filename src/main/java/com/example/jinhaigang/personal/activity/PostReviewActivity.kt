/*
 * Collects a score, a remark and picked photos for each product of an order, then sends them as
 * one review request. initData builds one Pj_jsonBean and one empty URL list per product from the
 * intent extras; the adapter edits those beans and marks the one a photo-picker result belongs to
 * through currentBean. On submit, when every remark is filled in, photos are compressed with Luban
 * and uploaded one file at a time, and each returned URL goes into imagePaths at the product's
 * index. submitReview runs once every product with photos has as many URLs as picked images, or at
 * once when no product has photos.
 */
package com.example.jinhaigang.personal.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.support.annotation.Keep
import android.support.v7.widget.LinearLayoutManager

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity

import com.example.jinhaigang.R
import com.example.jinhaigang.common.AppConfig
import com.example.jinhaigang.common.BaseActivity
import com.example.jinhaigang.common.showProgressDialog
import com.example.jinhaigang.common.showShortToast
import com.example.jinhaigang.common.toJson
import com.example.jinhaigang.model.OrderXxBean
import com.example.jinhaigang.model.Pj_jsonBean
import com.example.jinhaigang.model.UploadImgBean
import com.example.jinhaigang.model.base.BaseResultBean
import com.example.jinhaigang.personal.adapter.PostReviewsAdapter
import com.example.jinhaigang.util.AppLog
import com.example.jinhaigang.util.http.ApiCallback
import com.example.jinhaigang.util.http.ApiClient
import com.example.jinhaigang.util.http.LoadingTransformer

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_post_review.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

import java.io.File

class PostReviewActivity : BaseActivity() {

    /**
     * Target of the next photo-picker result; it is set by the adapter's item-add listener or
     * setCurrentBean. onActivityResult dereferences it with !!, so one of these must run before
     * the picker returns.
     */
    private var currentBean: Pj_jsonBean? = null
    private var orderId: String = ""
    /**
     * Parallel to imagePaths: index i in both lists refers to the same product, because initData
     * appends to both in the same loop step.
     */
    var reviewBeans: ArrayList<Pj_jsonBean> = ArrayList()
    /**
     * Uploaded image URLs per product, filled in upload-completion order, so their order can
     * differ from the order of the picked files.
     */
    val imagePaths: ArrayList<ArrayList<String>> = ArrayList()
    private val adapter by lazy {
        PostReviewsAdapter()
    }

    /**
     * Per-product shape sent in pj_json, with only the four fields the request carries.
     */
    @Keep
    data class PjJsonBean(
            var proid: String = "",
            var fen: String = "",
            var remark: String = "",
            var img: String = ""
    )

    override fun initData() {

        img_head_left.setOnClickListener { finish() }
        tv_head_title.text = "发表评价"

        /**
         * Both extras are used without null checks, so the caller must supply order_id and list.
         */
        orderId = intent.getStringExtra("order_id")
        val list = intent.getParcelableArrayListExtra<OrderXxBean>("list")


        rv_post_review.layoutManager = LinearLayoutManager(this)
        rv_post_review.adapter = adapter
        adapter.setListener(this)

        /**
         * Each product starts with score "1", an empty remark and an empty joined-image string.
         */
        list.forEach {
            val pjJsonBean = Pj_jsonBean()
            pjJsonBean.proid = it.list_proid.toString()
            pjJsonBean.pro_pic = it.pro_pic
            pjJsonBean.pro_skuid = it.list_pro_skuid.toString()
            pjJsonBean.fen = "1"
            pjJsonBean.remark = ""
            pjJsonBean.img = ""
            pjJsonBean.img = ""
            reviewBeans.add(pjJsonBean)

            // Keeps imagePaths the same length as reviewBeans so upload callbacks can index both.
            imagePaths.add(ArrayList())
        }

        adapter.setData(reviewBeans, this)

        adapter.setOnItemAddListener {
            currentBean = it
        }

        tv_rv_post_review.setOnClickListener {
            var remarksFilled = true
            var noImages = true
            // remarksFilled stays true only if every remark is non-blank; noImages stays true only if no item
            // has picked images, in which case nothing needs uploading.
            reviewBeans.forEach {
                // trim() makes a whitespace-only remark count as missing.
                if (it.remark.trim() == "") {
                    remarksFilled = false
                }
                if (it.imgs != null && it.imgs.isNotEmpty()) {
                    noImages = false
                }
            }
            if (remarksFilled) {
                if (noImages) {
                    submitReview()
                } else {
                    // Iterating by index lets each compression callback capture its own i and
                    // route the uploaded URL to the right product.
                    reviewBeans.indices.forEach { i ->
                        if (reviewBeans[i].imgs != null && reviewBeans[i].imgs.isNotEmpty()) {
                            // A new submit uploads every image again, so earlier URLs are dropped.
                            imagePaths[i].clear()
                            // One Luban run per product; onSuccess fires once for each compressed
                            // file. ignoreBy sets the size threshold below which Luban leaves a
                            // file uncompressed.
                            Luban.with(this@PostReviewActivity)
                                    .load(reviewBeans[i].imgs)                         //传人要压缩的图片列表
                                    .ignoreBy(50)
                                    .setTargetDir(ensureCompressDir())
                                    .setCompressListener(object : OnCompressListener {
                                        // Each compressed file is uploaded separately, tagged with
                                        // its product index.
                                        override fun onSuccess(file: File) {
                                            //压缩成功后调用，返回压缩后的图片文件

                                            uploadImage(file, i)

                                        }

                                        override fun onError(e: Throwable?) {
                                            //当压缩过去出现问题时调用
                                            showShortToast(this@PostReviewActivity, "图片压缩失败")
                                        }

                                        override fun onStart() {
                                            //压缩开始前调用，可以在方法内启动 loading UI
                                        }
                                    }).launch()
                        }
                    }
                }
            } else {
                showShortToast(this@PostReviewActivity, "请填写评价内容")
            }
        }
    }

    /**
     * Results other than RESULT_OK are ignored. Request 100 appends the picked photos to the
     * current product's list, and 101 replaces that list. Both then redraw the list.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                100 -> {
                    currentBean!!.imgs.addAll(BGAPhotoPickerActivity.getSelectedPhotos(data))
                    adapter.notifyDataSetChanged()
                }
                101 -> {
                    currentBean!!.imgs = BGAPhotoPickerActivity.getSelectedPhotos(data)
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_post_review)
    }

    /**
     * Lets the adapter mark which product the next picker result belongs to.
     */
    fun setCurrentBean(bean: Pj_jsonBean) {
        currentBean = bean
    }

    private fun buildImageParts(file: File): List<MultipartBody.Part> {
        //拼接上传参数
        val builder = MultipartBody.Builder()
        builder.setType(MultipartBody.FORM)

        val name = file.name
        // The type is the text after the first dot. For example, "1234.jpg" gives "image/jpg".
        val fileType = "image/" + name.substring(name.indexOf(".") + 1)

        val mediaType = MediaType.parse(fileType)
        // The server reads the image from the form field named "file".
        builder.addFormDataPart("file", name, RequestBody.create(mediaType, file))

        val parts = builder.build().parts()
        return parts
    }

    /**
     * Shows a progress dialog for each file. On success, it records the returned URL under index
     * and may trigger the final submit.
     */
    private fun uploadImage(file: File, index: Int) {
        val fullDialog = showProgressDialog(this)

        val observable = ApiClient.getInstance().upload("Upload", "uploadImg", buildImageParts(file).toMutableList())
        observable.compose(LoadingTransformer.create(fullDialog))
                .subscribe(object : ApiCallback<BaseResultBean<UploadImgBean>>(this, fullDialog) {
                    override fun onSubscribed(d: Disposable) {
                        // Registers the subscription in disposables.
                        disposables.add(d)
                    }

                    override fun onSuccess(t: BaseResultBean<UploadImgBean>) {

                        AppLog.debug(t.toString())
                        // On any code other than 200, only the message is shown and no URL is
                        // recorded for this file.
                        if (t.code == 200) {
                            val path = t.data.src
                            imagePaths[index].add(path)

                            // Once this product has one URL per picked image, its URLs are joined
                            // with commas, for example ["u1","u2"] becomes "u1,u2".
                            if (imagePaths[index].size == reviewBeans[index].imgs.size) {

                                val stringBuffer = StringBuffer()
                                if (imagePaths[index].isNotEmpty()) {
                                    imagePaths[index].forEachIndexed { cindex: Int, s: String ->
                                        if (cindex == 0) {
                                            stringBuffer.append(s)
                                        } else {
                                            stringBuffer.append(",$s")
                                        }
                                    }
                                }

                                // The joined string is stored in img, the field buildReviewParams
                                // copies into the request.
                                val pjJsonBean = reviewBeans[index]
                                pjJsonBean.img = stringBuffer.toString()
                                // 所有带图片的商品都上传完成后才提交
                                val allUploaded = reviewBeans.indices.all { i ->
                                    reviewBeans[i].imgs == null || reviewBeans[i].imgs.isEmpty() ||
                                            imagePaths[i].size == reviewBeans[i].imgs.size
                                }
                                if (allUploaded) {
                                    submitReview()
                                }
                            }
                        } else {
                            showShortToast(this@PostReviewActivity, t.msg)
                        }
                    }

                    override fun onFailure(result: String) {
                        showShortToast(this@PostReviewActivity, result)
                    }

                })
    }


    /**
     * Sends buildReviewParams to order/order_pingjia. Code 200 shows the message and closes the
     * screen; any other code shows the message and leaves the screen open.
     */
    private fun submitReview() {
        val fullDialog = showProgressDialog(this)
        val observable = ApiClient.getInstance().request("order", "order_pingjia", buildReviewParams())
        observable.compose(LoadingTransformer.create(fullDialog))
                .subscribe(object : ApiCallback<BaseResultBean<String>>(this, fullDialog) {
                    override fun onSubscribed(d: Disposable) {
                        disposables.add(d)
                    }

                    override fun onFailure(result: String) {
                        showShortToast(this@PostReviewActivity, result)
                    }

                    override fun onSuccess(t: BaseResultBean<String>) {
                        AppLog.debug(t.toString())
                        if (t.code == 200) {
                            showShortToast(this@PostReviewActivity, t.msg)
                            finish()
                        } else {
                            showShortToast(this@PostReviewActivity, t.msg)
                        }
                    }

                })
    }

    /**
     * Builds the form with token, order_id and pj_json. pj_json holds proid, fen, remark and img
     * for each product, in reviewBeans order; pro_pic, pro_skuid and imgs are not sent.
     */
    private fun buildReviewParams(): Map<String, String> {
        val mMap = HashMap<String, String>()
        mMap.put("token", AppConfig.token)
        mMap.put("order_id", orderId)

        val mList = mutableListOf<PjJsonBean>()
        reviewBeans.forEach {
            val pjJsonBean = PjJsonBean()
            pjJsonBean.proid = it.proid
            pjJsonBean.fen = it.fen
            pjJsonBean.remark = it.remark
            pjJsonBean.img = it.img
            mList.add(pjJsonBean)
        }
        // Every backslash-quote pair is removed from the JSON text. For example, a remark say "hi"
        // is serialized as "say \"hi\"" and becomes "say hi".
        val pjJson = mList.toJson().replace("\\\"", "")
        mMap.put("pj_json", pjJson)
        return mMap
    }


    /**
     * Returns the external-storage folder Luban writes compressed files to, with a trailing slash.
     * mkdirs creates it when absent, and its result is not checked.
     */
    private fun ensureCompressDir(): String {
        val path = Environment.getExternalStorageDirectory().toString() + "/Luban/image/"
        File(path).mkdirs()
        return path
    }

}
