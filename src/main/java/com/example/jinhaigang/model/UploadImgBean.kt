package com.example.jinhaigang.model

/**
 * Both fields are nullable Strings; number is text, not an Int.
 */
data class UploadImgBean(
    val number: String?,
    val src: String?
)
