/*
 * Wraps a single nullable OrderBean, so a missing order can still be represented.
 */
package com.example.jinhaigang.model

data class OrderDetailsBean(
        val order: OrderBean?
)
