package com.example.jinhaigang.model

/**
 * Counts, money, tixian, vip and order are non-null; products and vip_level may be null and need checks.
 */
data class PersonalBean(
    val collect_liulan: Int,
    val collect_num: Int,
    val coupon: Int,
    val kefu_tel: String?,
    val order: Order,
    val products: List<ProductBean>?,
    val team: Int,
    val money: Money,
    val tixian: Tixian,
    val message: Int,
    val vip: Vip,
    val vip_level: VipLevelBean?
)
