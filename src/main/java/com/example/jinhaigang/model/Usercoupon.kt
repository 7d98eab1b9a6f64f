/*
 * Holds one coupon record tied to a user as an immutable data class, so equality, hashing and copy
 * come from its thirteen constructor values.
 */
package com.example.jinhaigang.model

/**
 * Every field except merchant is a nullable String, so money, price and times are kept as text,
 * not numbers.
 */
data class Usercoupon(
    val coupon_user_addtime: String?,
    val coupon_user_cname: String?,
    val coupon_user_couid: String?,
    val coupon_user_id: String?,
    val coupon_user_isfalse: String?,
    val coupon_user_lasttime: String?,
    val coupon_user_money: String?,
    val coupon_user_price: String?,
    val coupon_user_status: String?,
    val merchant: Int,
    val coupon_user_type: String?,
    val coupon_user_uid: String?,
    val coupon_user_username: String?
)
