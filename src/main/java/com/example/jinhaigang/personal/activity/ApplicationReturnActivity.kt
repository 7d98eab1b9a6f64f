/*
 * Collects up to three photos for a return request in a BGASortableNinePhotoLayout, where the user
 * can add, remove or preview them before moving on to ReturnDetailsActivity. The activity is the
 * layout's delegate. Tapping the plus tile opens the photo picker with request code 100, and
 * tapping a photo opens the preview with request code 101. onActivityResult folds either result
 * back into the layout. The photos are kept only in the layout's own list, and nothing in this
 * activity uploads them or sends them to the next screen.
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

import com.example.jinhaigang.R
import com.example.jinhaigang.common.BaseActivity
import com.example.jinhaigang.common.startActivityWithIntent

import java.io.File
import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_application_return.*

class ApplicationReturnActivity : BaseActivity(), BGASortableNinePhotoLayout.Delegate {


    override fun onClickAddNinePhotoItem(sortableNinePhotoLayout: BGASortableNinePhotoLayout?, view: View?, position: Int, list: ArrayList<String>?) {

        openPhotoPicker()
    }

    override fun onNinePhotoItemExchanged(sortableNinePhotoLayout: BGASortableNinePhotoLayout?, fromPosition: Int, toPosition: Int, list: ArrayList<String>?) {
    }

    override fun onClickDeleteNinePhotoItem(sortableNinePhotoLayout: BGASortableNinePhotoLayout?, view: View?, position: Int, model: String?, list: ArrayList<String>?) {
        bga_application_return.removeItem(position)

    }

    // The preview starts with the whole current list as both the shown and the selected photos.
    // Whatever the user unchecks there is dropped when request code 101 comes back.
    override fun onClickNinePhotoItem(sortableNinePhotoLayout: BGASortableNinePhotoLayout?, view: View?, position: Int, model: String?, list: ArrayList<String>?) {
        val photoPickerPreviewIntent = BGAPhotoPickerPreviewActivity.IntentBuilder(this)
                .previewPhotos(list)
                .selectedPhotos(list)
                .maxChooseCount(bga_application_return.maxItemCount) // 最多图片数量
                .currentPosition(position)
                .isFromTakePhoto(false)
                .build()
        startActivityForResult(photoPickerPreviewIntent, 101)


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_application_return)
    }

    override fun initData() {
        img_head_left.setOnClickListener {
            finish()
        }
        tv_head_title.text = "申请退货"
        bga_application_return.setMaxItemCount(3)// 照片的最大数量
        bga_application_return.setEditable(true)// 是否处于可编辑状态
        bga_application_return.setPlusEnable(true)// 是否显示＋号图片
        bga_application_return.setSortable(false)// 是否开启图片拖动排序功能
        // Registering this activity as the delegate routes taps on the plus, photo and delete
        // tiles to the overrides above.
        bga_application_return.setDelegate(this@ApplicationReturnActivity)// 设置代理
        tv_application_return_add.setOnClickListener {
            startActivityWithIntent(ReturnDetailsActivity::class.java)
        }

    }

    private fun openPhotoPicker() {
        // 打开选择图片页面，并且允许拍照
        val takePhotoDir = File(Environment.getExternalStorageDirectory(), "BGAPhotoPickerTakePhoto")
        // Only the remaining slots can be picked. With a cap of 3 and 1 photo already shown,
        // maxChooseCount is 3 - 1 = 2.
        val photoPickerIntent = BGAPhotoPickerActivity.IntentBuilder(this)
                .cameraFileDir(takePhotoDir) // 保存拍的照片的目录
                .maxChooseCount(bga_application_return.maxItemCount - bga_application_return.itemCount)// 照片选择张数
                .selectedPhotos(null)
                .pauseOnScroll(false)
                .build()
        startActivityForResult(photoPickerIntent, 100)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // Code 100 appends the newly picked paths, while code 101 replaces the whole list
                // with what was kept in the preview. Cancelled screens fail the RESULT_OK check
                // and change nothing.
                100 -> bga_application_return.addMoreData(BGAPhotoPickerActivity.getSelectedPhotos(data))
                101 -> bga_application_return.setData(BGAPhotoPickerPreviewActivity.getSelectedPhotos(data))

            }
        }

    }

}
