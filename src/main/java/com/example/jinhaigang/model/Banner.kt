/*
 * Read-only record: banner_type and id are non-null Ints, every other field a nullable String.
 */
package com.example.jinhaigang.model

data class Banner(
    val addtime: String?,

    val banner_type:Int,

    val id: Int,

    val link: String?,

    val thumbnail:String?,

    val title: String?
)
