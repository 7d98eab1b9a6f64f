/*
 * Wraps a nullable list of CollectBean items under the property name Collect.
 */
package com.example.jinhaigang.model

data class MyCollectionBean(
    val Collect: List<CollectBean>?
)
