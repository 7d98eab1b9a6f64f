/*
 * Wraps one Retrofit service with two POST shapes, form fields and multipart parts, each turned
 * into an Observable of the raw body text. The service is built lazily on first use. init and
 * attach store the context that ApiCallback uses for toasts.
 */
package com.example.jinhaigang.util.http

import android.app.Activity
import android.content.Context
import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Url
import java.lang.ref.WeakReference

/**
 * The shop's HTTP API: every call POSTs to BASE_URL + module[/action] and answers the JSON text,
 * which ApiCallback reads into its own BaseResultBean type.
 */
object ApiClient {
    /** The server address: the only place it is written. */
    const val BASE_URL = "http://127.0.0.1:8086/api/"

    private interface Service {
        @FormUrlEncoded
        @POST
        fun post(@Url url: String, @FieldMap params: Map<String, String>): Observable<ResponseBody>

        @Multipart
        @POST
        fun upload(@Url url: String, @Part parts: List<MultipartBody.Part>): Observable<ResponseBody>
    }

    /**
     * No converter factory is added, so responses arrive as ResponseBody and are read to text
     * below.
     */
    private val service: Service by lazy {
        Retrofit.Builder().baseUrl(BASE_URL)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().create(Service::class.java)
    }

    /** The context that failure messages show in when a callback has none. */
    internal var context: WeakReference<Context>? = null

    fun init(context: Context) {
        // Held weakly, so a stored activity can still be collected. ApiCallback then gets null and
        // shows nothing.
        this.context = WeakReference(context)
    }

    fun attach(activity: Activity?) {
        // A null activity keeps the previous context.
        if (activity != null) context = WeakReference(activity)
    }

    @JvmStatic
    fun getInstance(): ApiClient = this

    fun request(module: String, params: Map<out String?, Any?>): Observable<String> =
            post(module, params)

    fun request(module: String, action: String, params: Map<out String?, Any?> = emptyMap()): Observable<String> =
            post("$module/$action", params)

    fun upload(module: String, action: String, parts: List<MultipartBody.Part>): Observable<String> =
            service.upload("$module/$action", parts).map { it.string() }

    private fun post(path: String, params: Map<out String?, Any?>): Observable<String> {
        val form = HashMap<String, String>()
        for ((key, value) in params) {
            // Null keys and values are dropped and the rest are converted with toString:
            // mapOf("page" to 2, "q" to null) sends only page=2.
            if (key != null && value != null) form[key] = value.toString()
        }
        return service.post(path, form).map { it.string() }
    }
}
