/*
 * Groups a minimum amount held as text with Bank and Zhifubao records, none nullable.
 */
package com.example.jinhaigang.model

data class Tixian(
    val min_money: String,
    val bank: Bank,
    val zhifubao: Zhifubao
)
