/*
 * Holds one collect record; prices are kept as nullable strings, so any arithmetic on them needs
 * parsing first.
 */
package com.example.jinhaigang.model

data class CollectBean(
        val addtime: String?,
        val api_type: Int,
        val collect_id: Int,
        val collect_type: Int,
        val pro_id: String?,
        val pro_name: String?,
        val pro_oldprice: String?,
        val pro_pic: String?,
        val pro_price: String?,
        val pro_title: String?,
        val uid: Int
)
