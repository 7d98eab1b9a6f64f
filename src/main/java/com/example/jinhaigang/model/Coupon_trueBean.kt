/*
 * Carries a single Int field, isCouponVvailable, with no default value.
 */
package com.example.jinhaigang.model

data class Coupon_trueBean(
        val isCouponVvailable: Int
)
