package com.example.jinhaigang.model

/**
 * number is a nullable String (text, not an Int); src, the stored path, is always sent.
 */
data class UploadImgBean(
    val number: String?,
    val src: String
)
