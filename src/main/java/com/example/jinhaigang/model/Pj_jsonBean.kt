/*
 * Mutable holder pairing one product's ids, score string, remark and image paths with an optional
 * sortable photo-picker layout.
 */
package com.example.jinhaigang.model

import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout

data class Pj_jsonBean (
    var proid :String ="",
    var pro_pic :String? ="",
    var pro_skuid :String? ="",
    var fen :String ="",
    var remark :String ="",
    var img: String = "",
    var feedback_item_post_review: BGASortableNinePhotoLayout? =null,
    var imgs:ArrayList<String> = ArrayList()
)
