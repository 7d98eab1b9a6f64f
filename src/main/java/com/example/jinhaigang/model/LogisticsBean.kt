package com.example.jinhaigang.model

/**
 * Fields are var, so they can be changed after construction; all but the step list are nullable.
 */
data class LogisticsBean (
        var message: String?,
        var nu: String?,
        var ischeck: String?,
        var com: String?,
        var status: String?,
        var data: List<LogisticsBeanListBean>
)
