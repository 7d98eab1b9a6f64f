/*
 * Wraps the row list of a DataSet, which Gson reads from either the Table key or the Shop key.
 */
package com.example.jinhaigang.model.base

import com.google.gson.annotations.SerializedName

data class DataSetBean<T>(
    //表示解析json，Table字段，也可为Shop字段
    @SerializedName(value = "Table", alternate = ["Shop"])
    var table: List<T>?

)
