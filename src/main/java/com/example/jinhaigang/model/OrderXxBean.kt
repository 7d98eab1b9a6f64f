/*
 * Holds one order line item with product, price and merchant fields, and lets it pass between
 * Android components as a Parcelable. writeToParcel writes the sixteen fields in declaration
 * order, and the Parcel constructor, reached through CREATOR.createFromParcel, reads them back in
 * that same order, so both sequences must change together.
 */
package com.example.jinhaigang.model

import android.os.Parcel
import android.os.Parcelable

data class OrderXxBean(
	val guige_name : String,
	val list_addtime : Int,
	val list_id : Int,
	val list_mxnumber : String,
	val list_num : Int,
	val list_oid : Int,
	val list_oidnumber : String,
	val list_price : String,
	val list_pro_skuid : Int,
	val list_proid : Int,
	val list_user : Int,
	val list_yhprice : String,
	val merchant : Int,
	val merchant_title : String,
	val pro_pic : String,
	val pro_title : String
):Parcelable{
	/**
	 * Each string read uses !!, so a null string in the parcel throws a NullPointerException
	 * instead of building the bean.
	 */
	constructor(parcel: Parcel) : this(
		parcel.readString()!!,
		parcel.readInt(),
		parcel.readInt(),
		parcel.readString()!!,
		parcel.readInt(),
		parcel.readInt(),
		parcel.readString()!!,
		parcel.readString()!!,
		parcel.readInt(),
		parcel.readInt(),
		parcel.readInt(),
		parcel.readString()!!,
		parcel.readInt(),
		parcel.readString()!!,
		parcel.readString()!!,
		parcel.readString()!!
	)

	/**
	 * Ints and strings are interleaved, so a write order that differs from the reads misreads
	 * every later field.
	 */
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(guige_name)
		parcel.writeInt(list_addtime)
		parcel.writeInt(list_id)
		parcel.writeString(list_mxnumber)
		parcel.writeInt(list_num)
		parcel.writeInt(list_oid)
		parcel.writeString(list_oidnumber)
		parcel.writeString(list_price)
		parcel.writeInt(list_pro_skuid)
		parcel.writeInt(list_proid)
		parcel.writeInt(list_user)
		parcel.writeString(list_yhprice)
		parcel.writeInt(merchant)
		parcel.writeString(merchant_title)
		parcel.writeString(pro_pic)
		parcel.writeString(pro_title)
	}

	/**
	 * Zero means no file descriptors or other special objects are flattened.
	 */
	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<OrderXxBean> {
		override fun createFromParcel(parcel: Parcel): OrderXxBean {
			return OrderXxBean(parcel)
		}

		override fun newArray(size: Int): Array<OrderXxBean?> {
			return arrayOfNulls(size)
		}
	}
}
