/*
 * Both properties are nullable vars, so they can be reassigned after construction.
 */
package com.example.jinhaigang.model

data class UserShopBean(
    var userId: String?,
    var shopName: String?
)
