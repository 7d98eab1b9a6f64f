/*
 * Sits at the end of an Rx chain of response strings. onNext parses each body with Gson into the
 * type captured at construction. Any failure lands in onFailure, whose default shows a toast.
 */
package com.example.jinhaigang.util.http

import android.app.Dialog
import android.content.Context
import android.widget.Toast
import com.google.gson.Gson
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Reads the answer's JSON into T, the type argument that each caller's anonymous subclass gives,
 * and hands it to onSuccess; a failed request or an unreadable answer reaches onFailure.
 */
abstract class ApiCallback<T>(private val context: Context?, private val dialog: Dialog?) : Observer<String> {
    /**
     * Needs a direct subclass that names a concrete T, as in object : ApiCallback<SomeBean>(...).
     * Otherwise the cast or the index fails at construction.
     */
    private val type: Type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]

    final override fun onSubscribe(d: Disposable) {
        onSubscribed(d)
    }

    open fun onSubscribed(d: Disposable) {}

    abstract fun onSuccess(t: T)

    /**
     * Falls back to ApiClient's stored context; with neither, no toast is shown.
     */
    open fun onFailure(msg: String) {
        (context ?: ApiClient.context?.get())?.let { Toast.makeText(it, msg, Toast.LENGTH_SHORT).show() }
    }

    final override fun onNext(body: String) {
        val bean: T = try {
            Gson().fromJson(body, type)
        } catch (e: RuntimeException) {
            onFailure("数据解析错误")
            return
        }
        onSuccess(bean)
    }

    final override fun onError(e: Throwable) {
        dialog?.dismiss()
        onFailure(e.message ?: "网络异常")
    }

    override fun onComplete() {}
}
