/*
 * Holds one member account as an immutable data class whose nineteen values are set only through
 * its constructor.
 */
package com.example.jinhaigang.model

/**
 * Counts and ids such as vip_jifen, vip_paynum and vip_addtime are non-null Int, while vip_money
 * and vip_level are nullable String, so only the String fields can be absent.
 */
data class Vip (
        val merchant: Int,
        val vip_addtime: Int,
        val vip_beizhu: String?,
        val vip_fid: Int,
        val vip_id: Int,
        val vip_istg: Int,
        val vip_jifen: Int,
        val vip_logintime: String?,
        val vip_money: String?,
        val vip_nikename: String?,
        val vip_openid: String?,
        val vip_paynum: Int,
        val vip_pwd: String?,
        val vip_level: String?,
        val vip_status: Int,
        val vip_tel: String?,
        val vip_userlogo: String?,
        val gsname: String?,
        val vip_username: String?
)
