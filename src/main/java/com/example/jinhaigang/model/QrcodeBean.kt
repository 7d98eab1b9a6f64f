package com.example.jinhaigang.model

/**
 * ewm is nullable; haibao is read as a list.
 */
data class QrcodeBean(
    val ewm: String?,
    val haibao: List<Haibao>
)
