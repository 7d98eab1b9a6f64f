/*
 * Describes a category entry that may hold nested SonsBean children and can be selected.
 */
package com.example.jinhaigang.model

data class SonBean(
    val cat_clicknum: Int,
    val cat_img: String?,
    val cat_name: String?,
    val cat_remark: String?,
    val cat_status: Int,
    val f_id: Int,
    val id: Int,
    val merchant: Int,
    val sons: List<SonsBean>?,
    override var isSelected : Boolean = false
) : SelectModel
