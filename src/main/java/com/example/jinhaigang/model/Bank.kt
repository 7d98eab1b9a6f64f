/*
 * Read-only record of three nullable strings; generated equality compares all three.
 */
package com.example.jinhaigang.model

data class Bank(
        val bank: String?,

        val banknumber: String?,
        val bankuser: String?
)
