/*
 * Holds one read-only record: its eight String fields may be null, while mx_type, tx_type and
 * state are non-null Ints.
 */
package com.example.jinhaigang.model

data class BalanceDetailsListBean(

    val money: String?,

    val mx_id: String?,

    val mx_addtime: String?,

    val mx_beizhu: String?,

    val mx_from: String?,

    val mx_type: Int,

    val tx_type: Int,

    val state: Int,

    val number: String?,

    val userlogo: String?,

    val username: String?
)
