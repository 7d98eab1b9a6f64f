/*
 * Builds an after-sales request for one order. The user picks a type from a fixed list, fills in a
 * description, a name and a phone number, and may attach up to three photos. On submit the form is
 * checked, then each attached photo is compressed with Luban and uploaded on its own. The returned
 * image URLs gather in uploadedImages, and once their count matches the number of attached photos
 * they are joined with commas and sent with the form fields in one order_shouhou request. Without
 * photos, the request goes out straight away. Photos are added and previewed through the picker
 * and preview screens, using request codes 100 and 101.
 */
package com.example.jinhaigang.personal.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.view.View

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerPreviewActivity
import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.example.jinhaigang.R
import com.example.jinhaigang.common.AppConfig
import com.example.jinhaigang.common.BaseActivity
import com.example.jinhaigang.common.showProgressDialog
import com.example.jinhaigang.common.showShortToast
import com.example.jinhaigang.model.UploadImgBean
import com.example.jinhaigang.model.base.BaseResultBean
import com.example.jinhaigang.util.AppLog
import com.example.jinhaigang.util.http.ApiCallback
import com.example.jinhaigang.util.http.ApiClient
import com.example.jinhaigang.util.http.LoadingTransformer

import io.reactivex.disposables.Disposable

import java.io.File
import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_apply_after_sales.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class ApplyAfterSalesActivity : BaseActivity(), BGASortableNinePhotoLayout.Delegate {

    /**
     * Holds the image URLs returned by the upload endpoint, in the order the uploads succeed. Its
     * size is compared with the attached photo count to tell when every upload has finished.
     */
    private val uploadedImages = arrayListOf<String>()
    /**
     * Read from the "order_id" intent extra in initData and sent as order_id by buildParams.
     */
    private var orderId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apply_after_sales)
    }

    override fun initData() {
        img_head_left.setOnClickListener {
            finish()
        }
        tv_head_title.text = "申请售后"
        orderId = intent.getStringExtra("order_id")
        tv_apply_after_sales_type.setOnClickListener {
            showTypePicker()
        }
        feedback_add_photos.setMaxItemCount(3)// 照片的最大数量
        feedback_add_photos.setEditable(true)// 是否处于可编辑状态
        feedback_add_photos.setPlusEnable(true)// 是否显示＋号图片
        feedback_add_photos.setSortable(false)// 是否开启图片拖动排序功能
        feedback_add_photos.setDelegate(this@ApplyAfterSalesActivity)// 设置代理
        btn_apply_after_sales.setOnClickListener {
            //申请售后
            if (validateForm()) {
                if (feedback_add_photos.data.size > 0) {
                    // Emptied before compression starts, so a repeated tap counts from zero
                    // instead of adding to URLs from an earlier attempt.
                    uploadedImages.clear()
                    // One listener serves the whole list, so onSuccess fires once for each
                    // compressed file and each file triggers its own upload. Files below the
                    // ignoreBy size in KB are passed on without being compressed.
                    Luban.with(this)
                            .load(feedback_add_photos.data)                     //传入要压缩的图片列表
                            .ignoreBy(50)
                            .setTargetDir(getCompressDir())             //设置压缩后文件存储位置
                            .setCompressListener(object : OnCompressListener {
                                //设置回调
                                override fun onStart() {

                                }

                                override fun onSuccess(file: File?) {
                                    uploadImage(file!!)
                                }

                                // That photo can't be sent, so the request waits and the user is
                                // told.
                                override fun onError(e: Throwable?) {
                                    showShortToast(this@ApplyAfterSalesActivity, "图片压缩失败")
                                }
                            }).launch()
                } else {
                    // With no photos attached there is nothing to upload, so the request is sent
                    // at once with an empty img value.
                    submitAfterSales("")
                }
            }

        }
    }

    /**
     * 申请售后
     */
    private fun submitAfterSales(img: String) {
        val dialog = showProgressDialog()
        ApiClient.getInstance().request("order", "order_shouhou", buildParams(img))
                .compose(LoadingTransformer.create(dialog))
                .subscribe(object : ApiCallback<BaseResultBean<String>>(this@ApplyAfterSalesActivity, dialog) {
                    override fun onFailure(error: String) {
                        showShortToast(this@ApplyAfterSalesActivity, error)
                    }

                    override fun onSubscribed(d: Disposable) {
                        disposables.add(d)
                    }

                    override fun onSuccess(data: BaseResultBean<String>) {
                        AppLog.debug(data.toString())
                        // Only code 200 closes the screen. Any other code shows the server message
                        // and leaves the form filled in, so the user can send it again.
                        if (data.code == 200) {
                            showShortToast(this@ApplyAfterSalesActivity, data.msg)
                            finish()
                        } else {
                            showShortToast(this@ApplyAfterSalesActivity, data.msg)
                        }
                    }

                })
    }

    /**
     * Field values are read from the views at call time, so the type is whatever the picker last
     * wrote into tv_apply_after_sales_type. img is the comma-joined URL list.
     */
    private fun buildParams(img: String): Map<String, String> {
        val params = hashMapOf<String, String>()
        params.put("token", AppConfig.token)
        params.put("order_id", orderId)
        params.put("type", tv_apply_after_sales_type.text.toString())
        params.put("remark", edt_apply_after_sales_msg.text.toString())
        params.put("img", img)
        params.put("name", edt_apply_after_sales_name.text.toString())
        params.put("tel", edt_apply_after_sales_phone.text.toString())
        return params
    }

    /**
     * 上传图片
     */
    private fun uploadImage(file: File) {
        val dialog = showProgressDialog()
        // Called once per compressed file, and each call opens its own progress dialog.
        ApiClient.getInstance().upload("Upload", "uploadImg", buildImagePart(file))
                .compose(LoadingTransformer.create(dialog))
                .subscribe(object : ApiCallback<BaseResultBean<UploadImgBean>>(this@ApplyAfterSalesActivity, dialog) {
                    override fun onFailure(error: String) {
                        showShortToast(this@ApplyAfterSalesActivity, error)
                    }

                    override fun onSubscribed(d: Disposable) {
                        disposables.add(d)
                    }

                    override fun onSuccess(data: BaseResultBean<UploadImgBean>) {
                        AppLog.debug(data.toString())
                        if (data.code == 200) {
                            uploadedImages.add(data.data.src)
                            // Submission waits until every attached photo has a URL. With three
                            // photos, the first two successes only store their URLs, and the third
                            // makes the sizes equal at 3 == 3. A failed upload leaves the count
                            // short, so the request is not sent.
                            if (uploadedImages.size == feedback_add_photos.data.size) {
                                // Joins the URLs with commas and no trailing separator; for
                                // example, [a, b, c] becomes "a,b,c".
                                val sb = StringBuffer()
                                if (uploadedImages.size > 0) {
                                    val size = uploadedImages.size
                                    for (i in 0 until size) {
                                        if (i == 0) {
                                            sb.append(uploadedImages[i])
                                        } else {
                                            sb.append(",${uploadedImages[i]}")
                                        }
                                    }
                                }
                                submitAfterSales(sb.toString())
                            }
                        } else {
                            showShortToast(this@ApplyAfterSalesActivity, data.msg)
                        }
                    }

                })
    }

    /**
     * Wraps the file as a single multipart form part named "file". The media type uses the text
     * after the first dot of the file name, so photo.jpg is sent as image/jpg.
     */
    private fun buildImagePart(file: File): MutableList<MultipartBody.Part> {
        val builder = MultipartBody.Builder()
        builder.setType(MultipartBody.FORM)
        val fileName = file.name
        val suffix = fileName.substring(fileName.indexOf(".") + 1)
        builder.addFormDataPart("file", fileName, RequestBody.create(MediaType.parse("image/$suffix"), file))
        return builder.build().parts()
    }

    /**
     * Checks the type, description, name and phone in that order and stops at the first empty one,
     * showing a toast for it and returning false. At most one message appears per tap.
     */
    private fun validateForm(): Boolean {
        if (tv_apply_after_sales_type.text == null || tv_apply_after_sales_type.text.isEmpty()) {

            showShortToast(this, "请选择申请类型")
            return false
        }
        if (edt_apply_after_sales_msg.text == null || edt_apply_after_sales_msg.text.isEmpty()) {
            showShortToast(this, "请输入问题描述")
            return false
        }
        if (edt_apply_after_sales_msg.text == null || edt_apply_after_sales_msg.text.isEmpty()) {
            showShortToast(this, "请输入申请说明")
            return false
        }
        if (edt_apply_after_sales_name.text == null || edt_apply_after_sales_name.text.isEmpty()) {
            showShortToast(this, "请输入联系人姓名")
            return false
        }
        if (edt_apply_after_sales_phone.text == null || edt_apply_after_sales_phone.text.isEmpty()) {
            showShortToast(this, "请输入手机号码")
            return false
        }
        return true

    }

    override fun onClickAddNinePhotoItem(sortableNinePhotoLayout: BGASortableNinePhotoLayout?, view: View?, position: Int, models: ArrayList<String>) {
        openPhotoPicker()
    }

    override fun onNinePhotoItemExchanged(sortableNinePhotoLayout: BGASortableNinePhotoLayout?, fromPosition: Int, toPosition: Int, models: ArrayList<String>?) {

    }

    override fun onClickDeleteNinePhotoItem(sortableNinePhotoLayout: BGASortableNinePhotoLayout?, view: View?, position: Int, model: String?, models: ArrayList<String>?) {
        feedback_add_photos.removeItem(position)
    }

    /**
     * The preview starts with the whole current list selected. When code 101 returns, the layout's
     * list is replaced by whatever is still selected, so unchecking a photo there removes it.
     */
    override fun onClickNinePhotoItem(sortableNinePhotoLayout: BGASortableNinePhotoLayout?, view: View?, position: Int, model: String?, models: ArrayList<String>?) {
        val photoPickerPreviewIntent = BGAPhotoPickerPreviewActivity.IntentBuilder(this)
                .previewPhotos(models)
                .selectedPhotos(models)
                .maxChooseCount(feedback_add_photos.maxItemCount) // 最多图片数量
                .currentPosition(position)
                .isFromTakePhoto(false)
                .build()

        startActivityForResult(photoPickerPreviewIntent, 101)

    }

    private fun openPhotoPicker() {
        // 打开选择图片页面，并且允许拍照
        val takePhotoDir = File(Environment.getExternalStorageDirectory(), "BGAPhotoPickerTakePhoto")
        val photoPickerIntent = BGAPhotoPickerActivity.IntentBuilder(this)
                .cameraFileDir(takePhotoDir) // 保存拍的照片的目录
                .maxChooseCount(feedback_add_photos.maxItemCount - feedback_add_photos.itemCount)// 照片选择张数
                .selectedPhotos(null)
                .pauseOnScroll(false)
                .build()
        startActivityForResult(photoPickerIntent, 100)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picker or preview screens return without RESULT_OK and leave the attached
        // photos unchanged.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                100 -> {
                    // 拍照或去相册选图，将图片显示在NinePhotoLayout中
                    feedback_add_photos.addMoreData(BGAPhotoPickerActivity.getSelectedPhotos(data))
                }
                101 -> {
                    // 预览图片
                    feedback_add_photos.setData(BGAPhotoPickerPreviewActivity.getSelectedPhotos(data))
                }
            }
        }

    }

    /**
     * 压缩后的文件存放的路径
     */
    private fun getCompressDir(): String {
        // Creates the Luban/image folder under external storage if it is missing and returns its
        // path with a trailing slash. setTargetDir uses this path as the output folder for the
        // compressed copies.
        val file = File(Environment.getExternalStorageDirectory(), "Luban/image/")
        val compressDir = file.toString() + "/"
        file.mkdirs()
        return compressDir
    }

    /**
     * 显示申请类型的拾取器
     */
    private fun showTypePicker() {
        val options = arrayListOf<String>()
        options.add("质量有问题")
        options.add("型号不匹配")
        options.add("少件/漏发/发错货")
        options.add("材质与商品描述不符")
        // options1 indexes the same four-entry list that is given to setPicker, so the text
        // written to tv_apply_after_sales_type is always one of those entries. Only one column is
        // set, so option2 and options3 are ignored.
        val pvOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, option2, options3, v ->
            tv_apply_after_sales_type.text = options[options1]
        })
        pvOptions.setTitleText("请选择类型")
        pvOptions.setContentTextSize(16)
        pvOptions.setLineSpacingMultiplier(2.0f)
        pvOptions.isDialog(false)

        val pvCustomOptions: OptionsPickerView<String> = pvOptions.build()
        pvCustomOptions.setPicker(options)
        pvCustomOptions.show()
    }
}
