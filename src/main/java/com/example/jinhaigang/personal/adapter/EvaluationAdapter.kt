/*
 * Binds one review row: the avatar, name, time and text go straight into their views, and the
 * comma-separated image field becomes a read-only photo grid capped at three items. Tapping a
 * photo calls openPhotoPreview with that grid and the row's context, which opens the preview
 * screen on the single image or on the whole list at the tapped index. A new grid delegate is set
 * on every bind, so a click always refers to the current holder.
 */
package com.example.jinhaigang.personal.adapter

import android.content.Context
import android.support.annotation.LayoutRes
import android.view.View
import android.widget.TextView
import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity
import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout
import com.example.jinhaigang.R
import com.example.jinhaigang.common.BaseAdapter
import com.example.jinhaigang.common.BaseViewHolder
import com.example.jinhaigang.model.EvaluationListBean
import com.example.jinhaigang.util.ui.ImageLoader
import de.hdodenhof.circleimageview.CircleImageView
import java.io.File

class EvaluationAdapter (@LayoutRes layoutResId:Int):BaseAdapter<EvaluationListBean>(layoutResId) {
    override fun convert(holder: BaseViewHolder, bean: EvaluationListBean) {
        ImageLoader.loadImage(holder.itemView.findViewById<CircleImageView>(R.id.civ_item_evaluation), bean.userlogo)
        holder.itemView.findViewById<TextView>(R.id.tv_item_evaluation_name).text = bean.username
        holder.itemView.findViewById<TextView>(R.id.tv_item_evaluation_time).text = bean.addtime
        holder.itemView.findViewById<TextView>(R.id.tv_item_evaluation_msg).text = bean.remark
        val img = bean.img
        // Example: "a.jpg,b.jpg," splits into three parts, and the trailing empty part is dropped,
        // leaving two URLs. A null field goes through orEmpty, so the list ends up empty instead
        // of throwing.
        val imgList = ArrayList<String>(img.orEmpty().split(",".toRegex()).dropLastWhile { it.isEmpty() }) //按逗号拆分图片地址，去掉末尾空项
        holder.itemView.findViewById<BGASortableNinePhotoLayout>(R.id.bga_item_evaluation).data = imgList
        holder.itemView.findViewById<BGASortableNinePhotoLayout>(R.id.bga_item_evaluation).setMaxItemCount(3)
        // Editing, the add tile and drag sorting are all turned off, so the grid only shows photos
        // and reports taps.
        holder.itemView.findViewById<BGASortableNinePhotoLayout>(R.id.bga_item_evaluation).setEditable(false)
        holder.itemView.findViewById<BGASortableNinePhotoLayout>(R.id.bga_item_evaluation).setPlusEnable(false)
        holder.itemView.findViewById<BGASortableNinePhotoLayout>(R.id.bga_item_evaluation).setSortable(false) //不可排序
        //点击图片时打开大图预览
        holder.itemView.findViewById<BGASortableNinePhotoLayout>(R.id.bga_item_evaluation).setDelegate(object : BGASortableNinePhotoLayout.Delegate{
            // The delete, exchange and add callbacks do nothing because the grid is set up not to
            // offer those actions.
            override fun onClickDeleteNinePhotoItem(layout: BGASortableNinePhotoLayout?, view: View?, position: Int, model: String?, models: ArrayList<String>?) {

            }

            override fun onClickNinePhotoItem(layout: BGASortableNinePhotoLayout?, view: View?, position: Int, model: String?, models: ArrayList<String>?) {
                openPhotoPreview(layout, position, holder.getRootView().context)
            }

            override fun onNinePhotoItemExchanged(layout: BGASortableNinePhotoLayout?, fromPosition: Int, toPosition: Int, models: ArrayList<String>?) {
            }

            override fun onClickAddNinePhotoItem(layout: BGASortableNinePhotoLayout?, view: View?, position: Int, models: ArrayList<String>?) {
            }
        })
    }




    private fun openPhotoPreview(photoLayout: BGASortableNinePhotoLayout?, clickPosition: Int, mContext: Context) {
        if (photoLayout == null) {
            return
        }
        val builder = BGAPhotoPreviewActivity.IntentBuilder(mContext)

        // The null is cast to File? so that the call gets a null typed as File.
        builder.saveImgDir(null as File?)

        // One photo uses the single-photo form. With more than one, the list and the tapped index
        // are passed, so tapping the second of three opens at index 1. With no photos neither
        // branch runs, and the intent starts without any.
        if (photoLayout.itemCount == 1) {
            builder.previewPhoto(photoLayout.data[0])
        } else if (photoLayout.itemCount > 1) {
            builder.previewPhotos(photoLayout.data)
            builder.currentPosition(clickPosition)
        }
        mContext.startActivity(builder.build())
    }


}
