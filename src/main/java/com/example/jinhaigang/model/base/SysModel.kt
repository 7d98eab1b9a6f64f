/*
 * Mutable holder for one generic result in boolean, string or integer form, plus nine string
 * parameters. Every field stays null until it is assigned.
 */
package com.example.jinhaigang.model.base

class SysModel {
    var blresult: Boolean? = null
    var strresult: String? = null
    var intresult: Int? = null
    var para1: String? = null
    var para2: String? = null
    var para3: String? = null
    var para4: String? = null
    var para5: String? = null
    var para6: String? = null
    var para7: String? = null
    var para8: String? = null
    var para9: String? = null
}
