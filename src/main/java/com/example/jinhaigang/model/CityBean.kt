/*
 * Holds one city record; every String field is nullable while the Int fields are not.
 */
package com.example.jinhaigang.model

data class CityBean(
        val agentamount: Int,
        val agentexpireddate: String?,
        val agentvaliddate: String?,
        val boroagentrate: Int,
        val cityCode: String?,
        val cityName: String?,
        val cityagentcode: String?,
        val provCode: String?
)
