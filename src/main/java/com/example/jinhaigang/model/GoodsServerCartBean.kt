/*
 * Nullable shop name and product list, plus SelectModel's isSelected, false until set.
 */
package com.example.jinhaigang.model

data class GoodsServerCartBean(
    val shopName: String?,
    val lstProduct: MutableList<LstProduct>?,
    override var isSelected: Boolean = false,
) : SelectModel
