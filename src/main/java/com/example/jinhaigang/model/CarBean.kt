/*
 * Holds one record whose num and isSelected stay mutable and both feed the generated equals and
 * hashCode; isSelected overrides SelectModel's property and starts true.
 */
package com.example.jinhaigang.model

data class CarBean(
    val addtime: Int,

    val car_id: Int,

    val guige_name: String?,

    val guigeid: Int,

    val merchant: Int,

    val merchant_title: String?,

    var num: Int,

    val price: String?,

    val pro_pic: String?,

    val pro_title: String?,

    val proid: Int,

    val userid: Int,

    val xuanzhong: Int,

    override var isSelected: Boolean = true
): SelectModel
