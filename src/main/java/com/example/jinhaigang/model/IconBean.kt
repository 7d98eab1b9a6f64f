/*
 * Holds one icon entry; only id and type are non-nullable, so every other field may be missing.
 */
package com.example.jinhaigang.model

data class IconBean(
    val addtime: String?,
    val id: Int,
    val link: String?,
    val thumbnail: String?,
    val title: String?,
    val type: Int
)
