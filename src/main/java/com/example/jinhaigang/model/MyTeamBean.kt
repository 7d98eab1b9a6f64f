/*
 * Holds one team entry as seven nullable Strings, so any field may be absent.
 */
package com.example.jinhaigang.model

data class MyTeamBean(
    val order_money: String?,
    val order_num: String?,
    val vip_addtime: String?,
    val vip_id: String?,
    val vip_nikename: String?,
    val vip_userlogo: String?,
    val yongjin_price: String?
)
