/*
 * Mutable id and name with a selection flag starting false.
 */
package com.example.jinhaigang.model

data class ClassifBean(var id: String?, var name: String?, override var isSelected: Boolean = false) : SelectModel{

}
