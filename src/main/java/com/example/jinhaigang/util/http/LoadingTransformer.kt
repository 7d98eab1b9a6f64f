/*
 * Applied with compose(). doFinally runs on completion, error or disposal, so the dialog closes
 * even when a request is cancelled.
 */
package com.example.jinhaigang.util.http

import android.app.Dialog
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/** Runs the request on an io thread, answers on the main thread, and shows the dialog meanwhile. */
object LoadingTransformer {
    /**
     * A null dialog just skips showing and dismissing.
     */
    @JvmStatic
    fun <T> create(dialog: Dialog?): ObservableTransformer<T, T> = ObservableTransformer { upstream ->
        upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { dialog?.show() }
                .doFinally { dialog?.dismiss() }
    }
}
