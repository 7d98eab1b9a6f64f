/*
 * Immutable value holder for one merchant; every field is a nullable String.
 */
package com.example.jinhaigang.model

data class MerchantBean(
    val id: String?,
    val juli: String?,
    val merchant_address: String?,
    val merchant_city: String?,
    val merchant_title: String?
)
