/*
 * Holds three non-null Double amounts and a url string that may be null.
 */
package com.example.jinhaigang.model

data class Money(
    val tixian: Double,
    val yesterday: Double,
    val yongjin: Double,
    val url: String?
)
