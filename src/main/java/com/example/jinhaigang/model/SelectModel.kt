/*
 * Gives implementing models a mutable isSelected flag that can be read and set.
 */
package com.example.jinhaigang.model

interface SelectModel {
    var isSelected : Boolean
}
