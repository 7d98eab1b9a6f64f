/*
 * Holds Int dianpuid and id, plus three nullable mstime strings for start and end.
 */
package com.example.jinhaigang.model

data class Mstime(
    val dianpuid: Int,
    val id: Int,
    val mstime_end: String?,
    val mstime_ends: String?,
    val mstime_start: String?
)
