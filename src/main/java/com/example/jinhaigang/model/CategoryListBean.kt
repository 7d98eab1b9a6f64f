/*
 * Wraps a nullable list of categories, so callers must handle null.
 */
package com.example.jinhaigang.model

data class CategoryListBean(
        val category: List<CategoryBean>?
)
