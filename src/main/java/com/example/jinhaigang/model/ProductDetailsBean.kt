/*
 * Pairs an optional product record with two integer counts, pl_num and car_num.
 */
package com.example.jinhaigang.model

data class ProductDetailsBean(
    val prodata: ProdataBean?,
    val pl_num: Int,
    val car_num: Int
)
