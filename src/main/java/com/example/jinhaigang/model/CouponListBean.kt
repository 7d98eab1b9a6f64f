/*
 * Wraps a nullable list of Usercoupon entries in one field.
 */
package com.example.jinhaigang.model

data class CouponListBean(
        val usercoupon: List<Usercoupon>?
)
