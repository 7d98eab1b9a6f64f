/*
 * Wraps a single non-null Int, car_num, in a read-only data class.
 */
package com.example.jinhaigang.model

data class CarnumBean(
        val car_num: Int
)
