/*
 * Paging values plus nine generic string parameters. Every field is nullable and defaults to null,
 * so callers set only the ones they need.
 */
package com.example.jinhaigang.model.base

data class BaseData(
    var pageindex: Int? = null,
    var pagesize: Int? = null,

    var para1: String? = null,
    var para2: String? = null,
    var para3: String? = null,
    var para4: String? = null,
    var para5: String? = null,
    var para6: String? = null,
    var para7: String? = null,
    var para8: String? = null,
    var para9: String? = null
)
