package com.example.jinhaigang.model

/**
 * Both fields are nullable, so haibao can be null rather than an empty list.
 */
data class QrcodeBean(
    val ewm: String?,
    val haibao: List<Haibao>?
)
