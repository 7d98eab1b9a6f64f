/*
 * Holds a second product record shape as read-only values, compared and copied by all constructor
 * properties as a data class.
 */
package com.example.jinhaigang.model

/**
 * Unlike ProdataBean, id and pro_banner are single nullable strings, guige is declared non-null,
 * shengyu is added, and mstime_start, mstime_end and is_collect are absent.
 */
data class ProductBean(
    val id: String?,
    val merchant: Int,
    val pro_banner: String?,
    val pro_categoryid: Int,
    val pro_content: String?,
    val pro_isdel: Int,
    val pro_istui: Int,
    val pro_keywords: String?,
    val pro_kucun: Int,
    val pro_oldprice: String?,
    val pro_pic: String?,
    val pro_price: String?,
    val pro_remark: String?,
    val pro_sales: Int,
    val pro_sales_: Int,
    val pro_status: Int,
    val shengyu: Int,
    val pro_title: String?,
    val pro_unit_name: String?,
    val guige: List<Guige>,
    val pro_video: String?
)
