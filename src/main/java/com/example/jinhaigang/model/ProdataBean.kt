/*
 * Holds one product record as read-only values; as a data class, its equality, hashCode, copy and
 * toString use every constructor property.
 */
package com.example.jinhaigang.model

/**
 * Prices are kept as nullable strings rather than numbers, and both list fields, guige and
 * pro_banner, may be null.
 */
data class ProdataBean(
    val guige: List<Guige>?,
    val id: Int,
    val merchant: Int,
    val pro_banner: List<String>?,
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
    val pro_title: String?,
    val pro_unit_name: String?,
    val mstime_start: String?,
    val mstime_end: String?,
    val is_collect: String?,
    val pro_video: String?
)
