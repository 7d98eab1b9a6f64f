/*
 * Holds one region entry for the address selector, with a selection flag.
 */
package com.example.jinhaigang.model

import com.melroto.addressselector.AddressItem
import com.google.gson.annotations.SerializedName

class AddressBean : AddressItem {
    /**
     * Each level's key maps here, so one class parses every level.
     */
    @SerializedName(
        value = "provCode",
        alternate = ["cityCode", "boroCode", "villagecode", "circleCode"]
    )
    override var code: String = ""

    @SerializedName(
        value = "provName",
        alternate = ["cityName", "boroName", "villagename", "circleName"]
    )
    override var name: String = ""

    var isSelected: Boolean = false
}
