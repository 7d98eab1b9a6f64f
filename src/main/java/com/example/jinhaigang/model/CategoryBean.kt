/*
 * Holds one category record; isSelected, a constructor var defaulting to false, also takes part in
 * equals and hashCode.
 */
package com.example.jinhaigang.model

data class CategoryBean(
        val cat_clicknum: Int,
        val cat_img: String?,
        val cat_name: String?,
        val cat_remark: String?,
        val cat_status: Int,
        val f_id: Int,
        val id: Int,
        val merchant: Int,
        val son: List<SonBean>,
        override var   isSelected:Boolean = false
):  SelectModel
