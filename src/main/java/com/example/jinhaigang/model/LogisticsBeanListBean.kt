/*
 * Holds one logistics step; every field is a nullable string that can be reassigned after
 * construction.
 */
package com.example.jinhaigang.model

data class LogisticsBeanListBean (
    var time: String?,
    var context: String?,
    var ftime: String?,
    var areaCode: String?,
    var areaName: String?,
    var status: String?
)
