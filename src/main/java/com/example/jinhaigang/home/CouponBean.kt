/*
 * Holds one coupon record as an immutable data class, keeping money, price and the time-related
 * fields in the string or int form the class declares.
 */
package com.example.jinhaigang.home

/**
* 优惠券数据类
* **/
data class CouponBean(
    val addTime: String,
    val limitTime: Int,
    val couponId: Int,
    val finishTime: Int,
    val money: String,
    val num: Int,
    val price: String,
    val status: Int,
    val synNum: Int,
    val time: String,
    val title: String,
    val yxTime: Int,
    val merchant: Int
    ) {
    /**
     * Replaces the generated toString so log output labels each field with a coupon_-prefixed
     * snake_case name rather than its property name; for example couponId prints as coupon_id. The
     * generated equals, hashCode and copy are unaffected.
     */
    override fun toString(): String {
        return "Coupon(" +
                "coupon_addtime=$addTime, " +
                "coupon_ftime=$limitTime, " +
                "coupon_id=$couponId, " +
                "coupon_ltime=$finishTime, " +
                "coupon_money=$money, " +
                "coupon_num=$num, " +
                "coupon_price=$price, " +
                "coupon_status=$status, " +
                "coupon_synum=$synNum, " +
                "coupon_time=$time, " +
                "coupon_title=$title, " +
                "coupon_yx_time=$yxTime, " +
                "merchant=$merchant)"
    }
}
