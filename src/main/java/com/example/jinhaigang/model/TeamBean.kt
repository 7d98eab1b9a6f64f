/*
 * Wraps a nullable list of MyTeamBean entries.
 */
package com.example.jinhaigang.model

data class TeamBean(
    val team: List<MyTeamBean>?
)
