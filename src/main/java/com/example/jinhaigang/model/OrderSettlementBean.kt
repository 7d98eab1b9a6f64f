/*
 * Carries the settlement data for one order and implements Parcelable so an instance can travel in
 * an Intent or Bundle. The secondary constructor and writeToParcel must stay in lockstep: both
 * walk the eighteen fields in declaration order, two Ints and sixteen nullable Strings. CREATOR is
 * the entry point Android uses to rebuild an instance from a Parcel.
 */
package com.example.jinhaigang.model

import android.os.Parcel
import android.os.Parcelable

data class OrderSettlementBean(
        val coupon_id:Int,
        val coupon_money:String?,
        val merchant:String?,
        val merchant_tel:String?,
        val order_id:String?,
        val order_addressid:String?,
        val order_addtime:String?,
        val order_addtimes:String?,
        val order_cityxx:String?,
        val order_number:String?,
        val order_paymoney:String?,
        val order_price:String?,
        val order_pronum:Int,
        val order_shouname:String?,
        val order_shoutel:String?,
        val order_user_remark:String?,
        val order_userid:String?,
        val special_order:String?
):Parcelable {
        /**
         * Reads values back in exactly the order writeToParcel wrote them, because a Parcel stores
         * no field names. Reordering or adding a field on only one side shifts every later value,
         * for example a String read where order_pronum's Int was written.
         */
        constructor(parcel: Parcel) : this(
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()) {
        }

        /**
         * Writes coupon_id first and order_pronum thirteenth as Ints. writeString accepts null, so
         * the nullable Strings come back as null.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeInt(coupon_id)
                parcel.writeString(coupon_money)
                parcel.writeString(merchant)
                parcel.writeString(merchant_tel)
                parcel.writeString(order_id)
                parcel.writeString(order_addressid)
                parcel.writeString(order_addtime)
                parcel.writeString(order_addtimes)
                parcel.writeString(order_cityxx)
                parcel.writeString(order_number)
                parcel.writeString(order_paymoney)
                parcel.writeString(order_price)
                parcel.writeInt(order_pronum)
                parcel.writeString(order_shouname)
                parcel.writeString(order_shoutel)
                parcel.writeString(order_user_remark)
                parcel.writeString(order_userid)
                parcel.writeString(special_order)
        }

        /**
         * Returns 0 because none of the fields holds a file descriptor.
         */
        override fun describeContents(): Int {
                return 0
        }

        /**
         * Named CREATOR so Android finds it as the static CREATOR field when unparceling.
         * createFromParcel only delegates to the Parcel constructor.
         */
        companion object CREATOR : Parcelable.Creator<OrderSettlementBean> {
                override fun createFromParcel(parcel: Parcel): OrderSettlementBean {
                        return OrderSettlementBean(parcel)
                }

                /**
                 * Returns an array of the requested size filled with nulls, for Parcel code that
                 * reads arrays of this type.
                 */
                override fun newArray(size: Int): Array<OrderSettlementBean?> {
                        return arrayOfNulls(size)
                }
        }
}
