/*
 * Request wrapper that carries BaseData, a free-form dataList, appid, timestamp and sign.
 */
package com.example.jinhaigang.model.base

import com.example.jinhaigang.common.AppConfig

class BaseRequestBean<T> {
    var basedata: BaseData? = null
    var dataList: Any? = null
    /**
     * Read from AppConfig each time an instance is created.
     */
    var appid: String = AppConfig.getAppId()
    var timestamp: String = ""
    var sign: String = ""
}
