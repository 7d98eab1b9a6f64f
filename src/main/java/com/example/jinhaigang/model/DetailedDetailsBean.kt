/*
 * Immutable value of nullable String fields plus three non-null Ints: mx_type, state and tx_type.
 */
package com.example.jinhaigang.model

data class DetailedDetailsBean(
    val jiaoyi_number: String?,
    val mx_addtime: String?,
    val mx_beizhu: String?,
    val mx_num: String?,
    val jiaoyi_type: String?,
    val mx_from: String?,
    val mx_type: Int,
    val number: String?,
    val state: Int,
    val tx_type: Int
)
