/*
 * Holds one order record as a data class whose properties are all read-only vals, so changing a
 * value means making a new instance with copy.
 */
package com.example.jinhaigang.model

/**
 * Every Int property is non-null, while every String property and the order_xx list may be null
 * and need checks before use; generated equals and hashCode cover all properties, comparing
 * order_xx element by element.
 */
data class OrderlistBean(
    val merchant: Int,
    val order_addressid: Int,
    val order_addtime: String?,
    val order_admin_remark: String?,
    val order_cityxx: String?,
    val order_faimg: String?,
    val order_fatime: String?,
    val order_fraction: Int,
    val order_id: Int,
    val order_ispay: Int,
    val order_ispj: Int,
    val order_istk: Int,
    val order_liushui: String?,
    val liushui: String?,
    val order_number: String?,
    val order_oktime: String?,
    val order_payaddtime: String?,
    val order_paymoney: String?,
    val order_paytype: Int,
    val order_price: String?,
    val order_pronum: Int,
    val order_shishoutime: String?,
    val order_shouimg: String?,
    val order_shoumoneytime: String?,
    val order_shouname: String?,
    val order_shoutel: String?,
    val order_shoutime: String?,
    val order_status: Int,
    val order_fh_status:Int,
    val order_user_remark: String?,
    val order_userid: Int,
    val order_wlname: String?,
    val order_wlnumber: String?,
    val order_xx: ArrayList<OrderXxBean>?

)
