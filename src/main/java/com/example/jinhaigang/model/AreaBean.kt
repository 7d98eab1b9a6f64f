/*
 * Holds one area code and name; isSelected comes from SelectModel and starts false.
 */
package com.example.jinhaigang.model

data class AreaBean(
    val code: String, val name: String, override var isSelected: Boolean = false
) : SelectModel
