/*
 * Wraps a nullable product list, so null and an empty list can differ.
 */
package com.example.jinhaigang.model

data class ProductList(
    val prolist: List<ProductBean>?
)
