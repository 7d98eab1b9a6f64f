package com.example.jinhaigang.common

/* The list-to-JSON helper of ContextExtend.kt, as a call and as an extension. */

fun <E> toJson2(list: List<E>): String = list.toJson()

@JvmName("toJson2Of")
fun <E> List<E>.toJson2(): String = toJson()
