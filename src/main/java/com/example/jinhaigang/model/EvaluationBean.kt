/*
 * Groups three Int counts with an optional mutable list of EvaluationListBean entries.
 */
package com.example.jinhaigang.model

data class EvaluationBean(
    val baga: Int,
    val good: Int,
    val list: MutableList<EvaluationListBean>?,
    val very_good: Int
)
