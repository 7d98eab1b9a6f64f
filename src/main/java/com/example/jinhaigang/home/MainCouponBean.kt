package com.example.jinhaigang.home

/**
 * 优惠券实体类
 * **/
data class MainCouponBean(
    val coupon: List<CouponBean> // 优惠券list
)
