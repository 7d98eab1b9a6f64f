/*
 * Pairs timing data with a product list; either may be null, so callers must check each.
 */
package com.example.jinhaigang.model

data class LimitedTimeBean(
    val mstime: Mstime?,
    val prolist: List<ProductBean>?
)
