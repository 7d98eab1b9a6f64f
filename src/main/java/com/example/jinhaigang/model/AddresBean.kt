/*
 * Holds one saved address and makes it Parcelable so Android can carry it in an Intent or Bundle.
 * writeToParcel and the Parcel constructor must keep one field order, so any added field goes into
 * both at the same position.
 */
package com.example.jinhaigang.model

import android.os.Parcel
import android.os.Parcelable

data class AddresBean(
    val city: String,
    val cityxx: String,
    val id: String,
    val iszhu: Int, //0非，1是主地址
    val vip_id: Int,
    val name: String,
    val tel: String
):Parcelable{
    /**
     * Reads in exactly the order writeToParcel writes: three strings, two ints, then two strings.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString()
    ) {
    }


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(city)
        parcel.writeString(cityxx)
        parcel.writeString(id)
        parcel.writeInt(iszhu)
        parcel.writeInt(vip_id)
        parcel.writeString(name)
        parcel.writeString(tel)
    }

    override fun describeContents(): Int {
      return 0
    }
    /**
     * Android finds the rebuild logic through this CREATOR field when unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<AddresBean> {
        override fun createFromParcel(parcel: Parcel): AddresBean {
            return AddresBean(parcel)
        }

        override fun newArray(size: Int): Array<AddresBean?> {
            return arrayOfNulls(size)
        }
    }
}
