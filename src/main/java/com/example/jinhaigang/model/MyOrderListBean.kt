/*
 * Wraps a nullable list of OrderlistBean items under the property name Orderlist.
 */
package com.example.jinhaigang.model

data class MyOrderListBean(
    val Orderlist: List<OrderlistBean>?
)
