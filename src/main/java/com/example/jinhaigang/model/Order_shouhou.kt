/*
 * Holds one record of text and id fields, including an order id, as an immutable data class.
 */
package com.example.jinhaigang.model

data class Order_shouhou (
    val addtime: String,
    val id: Int,
    val img: String,
    val name: String,
    val order_id: Int,
    val remark: String,
    val tel: String,
    val type: String,
    val uid: Int
)
