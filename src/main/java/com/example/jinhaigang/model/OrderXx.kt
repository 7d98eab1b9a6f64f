/*
 * Holds one order line item as immutable values: numeric identifiers and counts are non-null Ints,
 * while price and text fields are nullable Strings.
 */
package com.example.jinhaigang.model

data class OrderXx(
    val guige_name: String?,
    val list_addtime: Int,
    val list_id: Int,
    val list_mxnumber: String?,
    val list_num: Int,
    val list_oid: Int,
    val list_oidnumber: String?,
    val list_price: String?,
    val list_pro_skuid: Int,
    val list_proid: Int,
    val list_user: Int,
    val list_yhprice: String?,
    val merchant: Int,
    val merchant_title: String?,
    val pro_pic: String?,
    val pro_title: String?
)
