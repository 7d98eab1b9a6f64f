/*
 * Has the same category fields as SonBean but no nested children, and it can be selected.
 */
package com.example.jinhaigang.model

data class SonsBean(
    val cat_clicknum: Int,
    val cat_img: String?,
    val cat_name: String?,
    val cat_remark: String?,
    val cat_status: Int,
    val f_id: Int,
    val id: Int,
    val merchant: Int,
    override var isSelected : Boolean = false
) : SelectModel
