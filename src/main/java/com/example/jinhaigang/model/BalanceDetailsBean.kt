/*
 * Holds balance detail entries in a list that callers can modify.
 */
package com.example.jinhaigang.model

data class BalanceDetailsBean(
    val list: MutableList<BalanceDetailsListBean>
)
