/*
 * Collects a feedback form and posts it to the server: a type from a picker, a description, a
 * name, a phone number and up to three photos. On submit the input is validated first. If photos
 * were added, Luban compresses each one and uploadImage sends it as a multipart form, adding the
 * returned URL to imgUrlList. When the list size equals the grid's photo count, the URLs are
 * joined with commas and passed to submitFeedback. Without photos, submitFeedback is called
 * directly with an empty string. The grid's delegate callbacks launch the picker (request 100) or
 * the preview (request 101), and onActivityResult merges or replaces the grid data.
 */
package com.example.jinhaigang.personal.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerPreviewActivity
import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.example.jinhaigang.R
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
import kotlinx.android.synthetic.main.activity_functional_feedback.*
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * Acts as the grid's delegate, so add, delete, click and exchange events from feedback_add_photos
 * come back to this activity after setDelegate in initData.
 */
class FunctionalFeedbackActivity : BaseActivity(), BGASortableNinePhotoLayout.Delegate {
    /**
     * Left empty; sorting is switched off in initData.
     */
    override fun onNinePhotoItemExchanged(sortableNinePhotoLayout: BGASortableNinePhotoLayout?, fromPosition: Int, toPosition: Int, models: ArrayList<String>?) {
    }

    override fun onClickDeleteNinePhotoItem(sortableNinePhotoLayout: BGASortableNinePhotoLayout?, view: View?, position: Int, model: String?, models: ArrayList<String>?) {
        // Removing a photo changes feedback_add_photos.data, and that size later decides how many
        // uploads must succeed before the feedback is submitted.
        feedback_add_photos.removeItem(position)
    }

    override fun onClickAddNinePhotoItem(sortableNinePhotoLayout: BGASortableNinePhotoLayout?, view: View?, position: Int, models: ArrayList<String>?) {
        // Reached through the plus tile, which is shown because isPlusEnable is true.
        openPhotoPicker()
    }

    override fun onClickNinePhotoItem(sortableNinePhotoLayout: BGASortableNinePhotoLayout?, view: View?, position: Int, model: String?, models: ArrayList<String>?) {
        // Previews all current photos starting at the tapped one. The photos still selected come
        // back under request 101 and replace the grid's data.
        val photoPickerPreviewIntent = BGAPhotoPickerPreviewActivity.IntentBuilder(this)
                .previewPhotos(models)          //当前预览的图片路径集合
                .selectedPhotos(models)     //已选中的图片路径集合
                .maxChooseCount(feedback_add_photos.maxItemCount)//图片选择张数的最大值
                .currentPosition(position)       //当前预览图片的索引
                .isFromTakePhoto(false)       //是否是拍照
                .build()
        // This request code must match the 101 branch in onActivityResult.
        startActivityForResult(photoPickerPreviewIntent, 101)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_functional_feedback)
    }

    @SuppressLint("SetTextI18n")
    override fun initData() {
        img_head_left.setOnClickListener {
            finish()
        }
        tv_head_title.text = "意见反馈"

        tv_functional_feedback_type.setOnClickListener {
            showTypePicker()
        }

        // 初始化添加图片
        feedback_add_photos.apply {
            // This is the cap that openPhotoPicker subtracts from to decide how many more photos
            // may be chosen.
            maxItemCount = 3
            isEditable = true
            isPlusEnable = true
            isSortable = false
        }

        feedback_add_photos.setDelegate(this)

        // 初始化
        tv_functional_feedback_nums.text = "0/200"
        // The counter shows the current text length over a fixed 200; for example, 15 typed
        // characters display as 15/200.
        edt_functional_feedback_msg.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val len = s!!.length
                tv_functional_feedback_nums.text = "${len}/200"
            }
        })

        btn_functional_feedback.setOnClickListener {
            // validateInput has already shown a toast for the first missing field, so nothing is
            // sent.
            if (!validateInput())
                return@setOnClickListener
            // 判断是否添加了图片
            if (feedback_add_photos.data.size > 0) {
                // 重新提交时清空已上传的图片地址
                imgUrlList.clear()
                // Luban calls onSuccess once per compressed file, so each photo in the grid starts
                // its own upload. With ignoreBy(50), files under 50 KB are left uncompressed.
                val lubanCompressor = Luban.with(this)
                lubanCompressor.load(feedback_add_photos.data)
                lubanCompressor.ignoreBy(50)
                        .setTargetDir(ensureCompressDir())
                        .setCompressListener(object : OnCompressListener {
                            override fun onSuccess(file: File) {
                                uploadImage(file)
                            }

                            override fun onError(e: Throwable) {
                                // A compression failure only shows a toast here.
                                this@FunctionalFeedbackActivity.showShortToast("图片压缩失败")
                            }

                            override fun onStart() {}
                        }).launch()

            } else {
                // Without photos the feedback is sent with an empty fk_img value.
                submitFeedback("")
            }



        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results apply only on RESULT_OK, so a cancelled picker or preview leaves the grid
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            // Code 100 appends newly picked photos to the existing ones, while 101 replaces the
            // whole list with what stayed selected in the preview.
            when (requestCode) {
            // 选择图片返回
                100 -> feedback_add_photos.addMoreData(BGAPhotoPickerActivity.getSelectedPhotos(data))

            // 预览返回
                101 -> feedback_add_photos.data = BGAPhotoPickerPreviewActivity.getSelectedPhotos(data)

            }
        }
    }

    private fun openPhotoPicker() {
        // Photos taken with the camera inside the picker are saved in this folder on external
        // storage.
        val takePhotoDir = File(Environment.getExternalStorageDirectory(), "BGAPhotoPickerTakePhoto")
        // The choose limit is the room left in the grid: with a cap of 3 and 1 photo already
        // added, at most 2 more can be picked.
        val photoPickerIntent = BGAPhotoPickerActivity.IntentBuilder(this)
                .cameraFileDir(takePhotoDir)
                .maxChooseCount(feedback_add_photos.maxItemCount - feedback_add_photos.itemCount)
                .selectedPhotos(null)
                .pauseOnScroll(false)
                .build()
        // This request code must match the 100 branch in onActivityResult.
        startActivityForResult(photoPickerIntent, 100)
    }

    //=====================压缩图片====================

    private fun ensureCompressDir(): String {
        val rootDir = Environment.getExternalStorageDirectory().toString() + "/Luban/image/"
        // mkdirs returns false if the folder already exists; the result is ignored, so the path is
        // returned either way.
        File(rootDir).mkdirs()
        return rootDir
    }

    //==================选择反馈类型==========
    private fun showTypePicker() {
        // 设置数据
        val options1Items = ArrayList<String>()
        // The picker returns an index into this fixed four-item list, and the listener maps it
        // back to the label text.
        options1Items.add("异常反馈")
        options1Items.add("功能建议")
        options1Items.add("BUG反馈")
        options1Items.add("其他")

        //条件选择器
        val typePicker = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, _, _, _ ->
            tv_functional_feedback_type.text = options1Items[options1]
        })
                .setTitleText("请选择意见反馈类型")
                .setContentTextSize(16)
                .setLineSpacingMultiplier(2f)
                .isDialog(false)
                .build<String>()
        // Only the first column is supplied, so the listener ignores the other option indexes. The
        // chosen label fills the type field, which validateInput requires to be non-empty.
        typePicker.setPicker(options1Items)
        typePicker.show()
    }


    //===========================提交反馈==========================
    // 上传图片
    private val imgUrlList = ArrayList<String>()
    /**
     * Runs once per compressed file, and each call shows its own progress dialog. URLs from
     * successful responses accumulate in the shared imgUrlList, which the submit button clears
     * before compressing again.
     */
    private fun uploadImage(file: File) {
        val loadingDialog = showProgressDialog()

        ApiClient.getInstance().upload("Upload", "uploadImg", createMultipartParts(file))
                .compose(LoadingTransformer.create(loadingDialog))
                .subscribe(object : ApiCallback<BaseResultBean<UploadImgBean>>(this, loadingDialog) {
                    override fun onSubscribed(disposable: Disposable) {
                        // Registers the subscription in the disposables collection inherited from
                        // BaseActivity.
                        disposables.add(disposable)
                    }

                    override fun onFailure(error: String) {
                        this@FunctionalFeedbackActivity.showShortToast(error)
                    }

                    override fun onSuccess(result: BaseResultBean<UploadImgBean>) {
                        AppLog.debug(result.toString())
                        if (result?.code == 200) {
                            imgUrlList.add(result.data.src)
                            // Submission waits until every photo has a URL. With 3 photos, the
                            // first two successes only add to the list and the third triggers
                            // submitFeedback.
                            if (imgUrlList.size == feedback_add_photos.data.size) {
                                // Joins the URLs with commas and no trailing separator, so
                                // ["a","b","c"] becomes "a,b,c". The order follows the order in
                                // which uploads succeeded.
                                val sBuilder = StringBuffer()
                                if (imgUrlList.size > 0) {
                                    for (x in 0 until imgUrlList.size)
                                        if (x == 0)
                                            sBuilder.append(imgUrlList[x])
                                        else
                                            sBuilder.append("," + imgUrlList[x])
                                }
                                submitFeedback(sBuilder.toString())
                            }
                        } else {
                            // A non-200 code shows the server message, and that photo's URL is not
                            // added.
                            this@FunctionalFeedbackActivity.showShortToast(result?.msg!!)
                        }


                    }
                })
    }

    /**
     * Builds one form part named "file". The media type comes from the text after the first dot in
     * the file name, so "abc.jpg" gives image/jpg. Only the parts are returned because upload is
     * called with a list of parts.
     */
    private fun createMultipartParts(file: File): List<MultipartBody.Part> {
        val builder = MultipartBody.Builder()
        builder.setType(MultipartBody.FORM)
        val filename = file.name
        // With no dot, indexOf gives -1, so substring(0) uses the whole name.
        val dotIndex = filename.indexOf(".")
        builder.addFormDataPart("file", filename, RequestBody.create(MediaType.parse("image/${filename.substring(dotIndex + 1)}"), file))
        return builder.build().parts()
    }

    /**
     * 构建请求参数
     * fk_img 图片
     * fk_type  类型
     * remark  描述
     * name  姓名
     * tel  手机号
     */
    private fun buildFeedbackParams(img: String): Map<String, String> {
        // Values are read from the views at call time, so fk_type is the picked label text, not
        // its index.
        val map = HashMap<String, String>()
        map["fk_type"] = tv_functional_feedback_type.text.toString()
        map["remark"] = edt_functional_feedback_msg.text.toString()
        map["fk_img"] = img
        map["name"] = edt_functional_feedback_name.text.toString()
        map["tel"] = edt_functional_feedback_phone.text.toString()


        return map
    }


    /**
     * 提交意见反馈
     */
    private fun submitFeedback(img: String) {
        // Each submission has its own progress dialog, handled by LoadingTransformer and the
        // callback.
        val loadingDialog = showProgressDialog()
        ApiClient.getInstance().request("Lxwm", "fankui", buildFeedbackParams(img))
                .compose(LoadingTransformer.create(loadingDialog))
                .subscribe(object : ApiCallback<BaseResultBean<String>>(this, loadingDialog) {
                    override fun onSubscribed(disposable: Disposable) {
                        disposables.add(disposable)

                    }

                    override fun onFailure(error: String) {
                        this@FunctionalFeedbackActivity.showShortToast(error)
                    }

                    override fun onSuccess(result: BaseResultBean<String>) {
                        AppLog.debug(result.toString())
                        // Code 200 shows the server message and closes the screen; any other code
                        // shows the message and stays open, so the user can submit again.
                        if (result?.code == 200) {
                            this@FunctionalFeedbackActivity.showShortToast(result.msg)
                            finish()
                        } else {
                            this@FunctionalFeedbackActivity.showShortToast(result?.msg!!)
                        }
                    }

                })
    }

    /**
     * 进行验证参数输入
     */
    private fun validateInput(): Boolean {
        // Checks the fields in on-screen order and returns at the first failure, so only one toast
        // appears per tap.
        val typeContent = tv_functional_feedback_type.text
        // 判断选择反馈类型
        if (typeContent.isNullOrEmpty()) {
            showShortToast("请选择反馈问题的类型")
            return false
        }
        // 判断输入描述反馈
        val msgContent = edt_functional_feedback_msg.text
        if (msgContent.isNullOrEmpty()) {
            showShortToast("请输入问题描述")
            return false
        }

        // 问题描述至少10字
        if (edt_functional_feedback_msg.text.length < 10) {
            showShortToast("请输入10字以上的问题描述")
            return false
        }
        // 判断输入姓名
        val nameContent = edt_functional_feedback_name.text
        if (nameContent.isNullOrEmpty()) {
            showShortToast("请输入联系人姓名")
            return false
        }

        // 判断输入手机号码
        val phoneContent = edt_functional_feedback_phone.text
        if (phoneContent.isNullOrEmpty()) {
            showShortToast("请输入手机号码")
            return false
        }
        return true
    }
}
