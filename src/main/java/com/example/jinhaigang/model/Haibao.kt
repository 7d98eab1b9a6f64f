/*
 * Immutable record with an Int id and type and nullable text fields.
 */
package com.example.jinhaigang.model

data class Haibao(
    val addtime: String?,
    val id: Int,
    val link: String?,
    val thumbnail: String?,
    val title: String?,
    val type: Int
)
