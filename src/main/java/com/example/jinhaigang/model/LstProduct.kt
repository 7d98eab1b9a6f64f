/*
 * Holds a product id and price, with a mutable quantity that defaults to one and SelectModel's
 * selection flag, which starts false.
 */
package com.example.jinhaigang.model

data class LstProduct(
        val id: Int,
        val price: Double,
        var quantity: Int = 1,
        override var isSelected: Boolean = false
) : SelectModel
