/*
 * Carries only one nullable hot_search string.
 */
package com.example.jinhaigang.model

data class SearchBean(
    val hot_search: String?
)
