/*
 * Generic result envelope that Gson maps from code, msg or message, and a typed data payload.
 */
package com.example.jinhaigang.model.base

import com.google.gson.annotations.SerializedName

data class BaseResultBean<T>(
    var code: Int, //请求码
    @SerializedName(value = "msg", alternate = ["message"]) var msg: String?, //错误信息
    //data字段
    @SerializedName("data") var data: T,
)
