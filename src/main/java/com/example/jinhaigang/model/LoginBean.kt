/*
 * Holds a login result; ispwd is always present, while the token and profile fields may be null.
 */
package com.example.jinhaigang.model

data class LoginBean(
    val ispwd: Int,
    val token: String?,
    val vip_id: String?,
    val vip_tel: String?,
    val vip_userlogo: String?,
    val vip_username: String?
)
