package com.example.jinhaigang.model

/**
 * Every field but mstime is nullable, so callers must handle each absent section separately.
 */
data class HomeBean(
    val banner: List<Banner>?,
    val category: List<CategoryBean>?,
    val merchant_title: String?,
    val merchant_id: String?,
    val product: List<ProductBean>?,
    val icon: List<IconBean>?,
    val mstime: Mstime,
    val kefu: String?,
    val products: List<ProductBean>?

)
