/*
 * Holds one ad record; only qrCode is var, replaceable after construction.
 */
package com.example.jinhaigang.model

import okhttp3.ResponseBody

data class ADInfoBean (
    val AD_No:String,
    val AD_Name:String ,
    val PicAddress1:String,
    val PicAddress2:String,
    val url:String,
    var qrCode:ResponseBody
       )
