/*
 * Holds four non-null Int values named dfh, dfk, dpj and dsh.
 */
package com.example.jinhaigang.model

data class Order(
    val dfh: Int,
    val dfk: Int,
    val dpj: Int,
    val dsh: Int
)
