/*
 * Wraps a nullable list of NewsBean items under the property name news.
 */
package com.example.jinhaigang.model

data class NewsListBean(
    val news: List<NewsBean>?
)
