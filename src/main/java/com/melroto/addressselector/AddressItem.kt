/*
 * A listed place: its name is shown and matched, its code is passed to the loaders.
 */
package com.melroto.addressselector

interface AddressItem{
    val name : String
    val code : String
}
