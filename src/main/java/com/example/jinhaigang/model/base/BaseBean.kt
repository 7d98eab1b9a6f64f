/*
 * Generic response envelope that Gson fills with status, message and the nested DataSet rows.
 */
package com.example.jinhaigang.model.base

import com.google.gson.annotations.SerializedName

data class BaseBean<T>(
    var status: Int, var message: String?,
    //表示解析json，DataSet字段
    @SerializedName("DataSet")
    var dataSet: DataSetBean<T>?
)
