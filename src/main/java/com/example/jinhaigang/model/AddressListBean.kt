/*
 * Wraps the address array of a response as AddresBean objects.
 */
package com.example.jinhaigang.model

data class AddressListBean(
    val address: List<AddresBean>
)
