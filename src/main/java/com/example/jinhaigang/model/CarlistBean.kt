/*
 * Pairs two nullable lists, one of CarBean items and one of ProductBean items.
 */
package com.example.jinhaigang.model

data class CarlistBean(
        val carlist: List<CarBean>?,
        val product: List<ProductBean>?
)
