/*
 * Wraps a list of MerchantBean items; the list itself may be null.
 */
package com.example.jinhaigang.model

data class MerchantListBean(
    val merchant: List<MerchantBean>?
)
