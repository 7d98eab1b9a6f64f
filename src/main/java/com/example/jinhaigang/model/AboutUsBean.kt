/*
 * Holds per-platform app version strings and update flags, plus company name, email, phone and
 * website.
 */
package com.example.jinhaigang.model

data class AboutUsBean(
    val APP_Android1_Update:Boolean,
    val APP_Android1_Ver:String,
    val APP_Ipad_Update:Boolean,
    val APP_Iphone_Ver:String,
    val CompanyName:String,
    val E_Mail:String,//电邮
    val Remark:String,
    val Telphone:String,//电话
    val Website:String//网址
)
