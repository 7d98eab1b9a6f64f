/*
 * Describes one order line item that can pass between Android components as a Parcelable.
 * writeToParcel writes the fields in a fixed sequence, and the Parcel constructor reads them back
 * in that same sequence. CREATOR is the entry the framework uses to rebuild instances.
 */
package com.example.jinhaigang.model

import android.os.Parcel
import android.os.Parcelable

data class PlaceOrderBean(
    val proid: String,
    val num: Int,
    val pro_title: String,
    val pro_pic: String,
    val skuname: String?,
    val price: String,
    val guigeid: String,
    val merchant: String,
) : Parcelable {
    /**
     * Only skuname may come back null here. Each other read uses !!, so a null string throws a
     * NullPointerException.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
    ) {
    }

    /**
     * The write order must match the constructor's reads exactly. Swapping two writes would shift
     * values into the wrong fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(proid)
        parcel.writeInt(num)
        parcel.writeString(pro_title)
        parcel.writeString(pro_pic)
        parcel.writeString(skuname)
        parcel.writeString(price)
        parcel.writeString(guigeid)
        parcel.writeString(merchant)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion object is named CREATOR because the Parcelable framework looks it up by that
     * name.
     */
    companion object CREATOR : Parcelable.Creator<PlaceOrderBean> {
        override fun createFromParcel(parcel: Parcel): PlaceOrderBean {
            return PlaceOrderBean(parcel)
        }

        override fun newArray(size: Int): Array<PlaceOrderBean?> {
            return arrayOfNulls(size)
        }
    }
}
