/*
 * Binds each review row to its Pj_jsonBean in both directions. convert reads fen, remark and imgs
 * into the stars, text box and photo layout, and the listeners write user changes back into that
 * same bean. Rows are recycled, so convert detaches the previous binding's listeners before
 * setting values; a recycled view then never writes into a bean it no longer shows. Photo taps go
 * through choose, which must run before the picker starts so the screen knows which bean the
 * result belongs to. Without a screen set by setListener, those taps do nothing.
 */
package com.example.jinhaigang.personal.adapter

import android.content.Context
import android.os.Environment
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerPreviewActivity
import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout
import com.example.jinhaigang.R
import com.example.jinhaigang.common.BaseAdapter
import com.example.jinhaigang.common.BaseViewHolder
import com.example.jinhaigang.model.Pj_jsonBean
import com.example.jinhaigang.personal.activity.PostReviewActivity
import com.example.jinhaigang.util.ui.loadImage
import java.io.File

/**
 * One review form per ordered product: the grade as stars (3 好评 = fen "1", 2 中评 = "2", 1 差评 = "3"),
 * the text and up to 3 photos. What is typed or rated goes straight into the row's Pj_jsonBean. Photos are
 * picked (request 100) and previewed (request 101) from PostReviewActivity, which is told the row's bean first
 * and puts the result into its imgs.
 */
class PostReviewsAdapter : BaseAdapter<Pj_jsonBean>(R.layout.item_post_review) {
    private var activity: PostReviewActivity? = null
    private var onItemAdd: (Pj_jsonBean) -> Unit = {}

    fun setListener(activity: PostReviewActivity) {
        this.activity = activity
    }

    fun setData(list: ArrayList<Pj_jsonBean>, @Suppress("UNUSED_PARAMETER") context: Context) {
        setItems(list)
    }

    /** Called with the row's bean before its photos are picked or previewed. */
    fun setOnItemAddListener(listener: (Pj_jsonBean) -> Unit) {
        onItemAdd = listener
    }

    override fun convert(holder: BaseViewHolder, item: Pj_jsonBean) {
        holder.findView<ImageView>(R.id.img_item_post_review).loadImage(item.pro_pic)

        val grade = holder.findView<TextView>(R.id.tv_item_post_review_grade)
        val stars = holder.findView<RatingBar>(R.id.rb_item_post_review)
        // Cleared first because setting rating below fires the listener, and the one left from the
        // row's previous binding would write that rating into the old bean.
        stars.onRatingBarChangeListener = null
        // An unparsable fen counts as "1", so a review with fen "" starts at 3 stars, 好评.
        stars.rating = (4 - (item.fen.toIntOrNull() ?: 1)).toFloat()
        grade.text = GRADES[stars.rating.toInt()]
        stars.setOnRatingBarChangeListener { bar, rating, _ ->
            if (rating < 1) {
                // Zero stars is not allowed: the bar snaps back to 1, which re-enters this
                // listener with 1 and stores fen "3".
                bar.rating = 1f
            } else {
                // toInt drops any fraction, so 2.5 stars stores fen "2".
                item.fen = (4 - rating.toInt()).toString()
                grade.text = GRADES[rating.toInt()]
            }
        }

        // The watcher from the row's previous binding, kept in the tag, is removed before setText.
        // Otherwise setText would copy this bean's remark into the old bean, and watchers would
        // pile up on the view.
        val remark = holder.findView<EditText>(R.id.edt_item_post_review)
        (remark.tag as? TextWatcher)?.let { remark.removeTextChangedListener(it) }
        remark.setText(item.remark)
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                item.remark = s.toString()
            }
        }
        remark.addTextChangedListener(watcher)
        remark.tag = watcher

        val photos = holder.findView<BGASortableNinePhotoLayout>(R.id.feedback_item_post_review)
        // The bean keeps a reference to the row's photo layout, so code holding only the bean can
        // reach the shown photos.
        item.feedback_item_post_review = photos
        photos.setMaxItemCount(MAX_PHOTOS)
        photos.setEditable(true)
        photos.setPlusEnable(true)
        photos.setSortable(false)
        photos.setData(item.imgs)
        photos.setDelegate(object : BGASortableNinePhotoLayout.Delegate {
            override fun onClickAddNinePhotoItem(layout: BGASortableNinePhotoLayout?, view: View?, position: Int, models: ArrayList<String>?) {
                val screen = activity ?: return
                choose(item)
                // Only the free slots can be picked: with 1 photo already added, up to 2 more can
                // be chosen.
                val intent = BGAPhotoPickerActivity.IntentBuilder(screen)
                        .cameraFileDir(File(Environment.getExternalStorageDirectory(), "BGAPhotoPickerTakePhoto"))
                        .maxChooseCount(MAX_PHOTOS - item.imgs.size)
                        .selectedPhotos(null)
                        .pauseOnScroll(false)
                        .build()
                screen.startActivityForResult(intent, 100)
            }

            override fun onClickDeleteNinePhotoItem(layout: BGASortableNinePhotoLayout?, view: View?, position: Int, model: String?, models: ArrayList<String>?) {
                // The bean's list and the layout drop the same position, which keeps them aligned.
                item.imgs.removeAt(position)
                photos.removeItem(position)
            }

            override fun onClickNinePhotoItem(layout: BGASortableNinePhotoLayout?, view: View?, position: Int, model: String?, models: ArrayList<String>?) {
                val screen = activity ?: return
                choose(item)
                val intent = BGAPhotoPickerPreviewActivity.IntentBuilder(screen)
                        .previewPhotos(item.imgs)
                        .selectedPhotos(item.imgs)
                        .maxChooseCount(MAX_PHOTOS)
                        .currentPosition(position)
                        .isFromTakePhoto(false)
                        .build()
                screen.startActivityForResult(intent, 101)
            }

            // Left empty because sorting is turned off above.
            override fun onNinePhotoItemExchanged(layout: BGASortableNinePhotoLayout?, fromPosition: Int, toPosition: Int, models: ArrayList<String>?) {
            }
        })
    }

    private fun choose(item: Pj_jsonBean) {
        activity?.setCurrentBean(item)
        onItemAdd(item)
    }

    companion object {
        private const val MAX_PHOTOS = 3
        /** by the number of stars */
        private val GRADES = arrayOf("", "差评", "中评", "好评")
    }
}
