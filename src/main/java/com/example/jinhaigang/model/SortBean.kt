/*
 * Plain mutable holder; unlike a data class, its equality is by reference.
 */
package com.example.jinhaigang.model

class SortBean {

    var isSelected: Boolean = false
    var no: String = ""
    var name: String = ""
}
