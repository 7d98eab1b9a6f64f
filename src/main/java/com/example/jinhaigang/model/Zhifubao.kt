/*
 * Immutable value pairing a nullable name with a nullable tel.
 */
package com.example.jinhaigang.model

data class Zhifubao(
    val name:String?,
    val tel:String?
    )
