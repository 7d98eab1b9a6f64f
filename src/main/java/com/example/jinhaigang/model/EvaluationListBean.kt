/*
 * Immutable entry in which the ids and fen are non-null Ints and the text and image fields are
 * nullable.
 */
package com.example.jinhaigang.model

data class EvaluationListBean(
    val addtime: String?,
    val fen: Int,
    val id: Int,
    val img: String?,
    val orderid: Int,
    val proid: Int,
    val remark: String?,
    val uid: Int,
    val userlogo: String?,
    val username: String?
)
