/*
 * Holds one news entry: Int id and uid are required, and the six strings are nullable.
 */
package com.example.jinhaigang.model

data class NewsBean(
    val addtime: String?,
    val id: Int,
    val remark: String?,
    val title: String?,
    val isck: String?,
    val url_id: String?,
    val type: String?,
    val uid: Int
)
