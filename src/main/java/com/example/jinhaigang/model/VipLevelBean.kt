package com.example.jinhaigang.model

/**
 * Pay amounts are nullable strings, unlike the Int level and discount, so parse them before
 * comparing.
 */
data class VipLevelBean(
    val dengji: Int,    //级别
    val img: String?,   //图片
    val next_level: Int,    //下一个级别
    val next_paymoney: String?, //升级花费
    val title: String?, //等级名称
    val year_paymoney: String?, //年费
    val zhekou: Int //折扣
)
