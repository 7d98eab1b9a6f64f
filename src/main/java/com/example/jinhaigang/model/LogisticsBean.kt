package com.example.jinhaigang.model

/**
 * Fields are var and nullable, so they can be changed after construction.
 */
data class LogisticsBean (
        var message: String?,
        var nu: String?,
        var ischeck: String?,
        var com: String?,
        var status: String?,
        var data: List<LogisticsBeanListBean>?
)
