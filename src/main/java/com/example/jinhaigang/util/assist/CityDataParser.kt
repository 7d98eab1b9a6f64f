/*
 * Turns the province JSON text into three parallel lists for the address picker. readAssetFile
 * loads the text, parseProvinceList maps it to Province and City objects, and buildResultBean
 * flattens those by index. cachePath is separate and only touches the cache directory.
 */
package com.example.jinhaigang.util.assist

import com.example.jinhaigang.MyApplication
import com.example.jinhaigang.model.ResultBean
import com.google.gson.Gson
import java.io.File

/**
 * 省市区数据工具：读取 assets 中的 province.json，解析成省/市/区列表，并整理成地址选择器用的 ResultBean。
 * 另提供图片压缩用的缓存目录。
 */
object CityDataParser {

    /** 省份：名称及其下的城市 */
    data class Province(val name: String = "", val city: List<City> = emptyList())

    /** 城市：名称及其下的区县名称 */
    data class City(val name: String = "", val area: List<String> = emptyList())

    // 以 UTF-8 读取 assets 下的文件全文
    fun readAssetFile(fileName: String): String {
        /**
         * Throws if the app context is not set yet or the asset is missing; use closes the reader
         * on both paths.
         */
        return MyApplication.getAppContext()!!.assets.open(fileName).bufferedReader(Charsets.UTF_8).use {
            it.readText()
        }
    }

    // 解析 JSON 数组 [{"name":"北京市","city":[{"name":"北京市","area":["东城区"]}]}]
    fun parseProvinceList(json: String): List<Province> {
        // Gson returns null for empty input, which becomes an empty list.
        return Gson().fromJson(json, Array<Province>::class.java)?.toList() ?: emptyList()
    }

    // options1 为省名，options2[i] 为第 i 个省的城市名，options3[i][j] 为该城市的区县名
    fun buildResultBean(provinces: List<Province>): ResultBean {
        val options1 = ArrayList<String>()
        val options2 = ArrayList<ArrayList<String>>()
        val options3 = ArrayList<ArrayList<ArrayList<String>>>()
        provinces.forEach { province ->
            options1.add(province.name)
            val cityNames = ArrayList<String>()
            val areaNames = ArrayList<ArrayList<String>>()
            province.city.forEach { city ->
                cityNames.add(city.name)
                // A fresh ArrayList per city, since ResultBean takes nested ArrayLists. For the
                // sample JSON above, options3[0][0] is ["东城区"].
                areaNames.add(ArrayList(city.area))
            }
            options2.add(cityNames)
            options3.add(areaNames)
        }
        return ResultBean().apply {
            setOptions1(options1)
            setOptions2(options2)
            setOptions3(options3)
        }
    }

    // 返回应用缓存下的图片目录路径，不存在时创建
    fun cachePath(): String {
        val dir = File(MyApplication.getAppContext()!!.cacheDir, "image")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir.absolutePath
    }
}
