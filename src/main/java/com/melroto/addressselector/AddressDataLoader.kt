/*
 * Contract through which the selector asks its host to fetch provinces, cities or areas.
 */
package com.melroto.addressselector

interface AddressDataLoader{
    fun loadProvinces()
    fun loadCities(provinceCode:String)
    fun loadAreas(cityCode:String)
}
