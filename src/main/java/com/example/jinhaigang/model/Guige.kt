package com.example.jinhaigang.model

/**
 * Toggling isSelected alters equals and hashCode, because it is a constructor property.
 */
data class Guige(
    val skuimg: String?,
    val skukucun: String?,
    val skulistid: String?,
    val skuname: String?,
    val skuprice: String?,
    val skumsprice: String?,
    override var isSelected: Boolean = false
) : SelectModel {
    /** The spec's own price, or the product's for a spec without one, as the spec dialogs show it. */
    fun priceOr(productPrice: String?): String? = if (skuprice.isNullOrEmpty()) productPrice else skuprice
}
