/*
 * Loads images into ImageViews with Glide. loadImage prefixes relative paths with the image host,
 * then applies a transform plus either a placeholder image or disabled caching. loadWithDefaults
 * uses fixed center-crop, no-cache options.
 */
package com.example.jinhaigang.util.ui

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.example.jinhaigang.R

object ImageLoader {
    fun loadImage(imageView: ImageView,
                  url: String?,
                  placeholderLoading: Boolean = true,
                  type :String = "CenterCrop",
                  roundedCorners :Int = 10) {

        var data = url.orEmpty()
        // Only non-empty values not starting with "http" get the host prefix. A null url becomes
        // empty and is loaded unchanged.
        if(data.isNotEmpty() &&!data.startsWith("http")){
            data = "http://images.example/$url"
        }
        Glide.with(imageView.context).load(data)
                .apply(applyPlaceholderOrCache(applyTransform(RequestOptions(),type,roundedCorners),placeholderLoading))
                .into(imageView)
    }

    /**
     * 加载图片时的样式
     */
    fun applyTransform(requestOptions : RequestOptions,type:String,roundedCorners: Int): RequestOptions = requestOptions.run {
        // An unknown type leaves the options unchanged. "CircularBead" center-crops and then
        // rounds the corners by roundedCorners, which defaults to 10.
        when(type){
            "CenterCrop" -> centerCrop()
            "FitCenter" -> fitCenter()
            "CircleCrop" -> circleCrop() // 圆形
            "CircularBead" -> centerCrop().transform(RoundedCorners(roundedCorners)) // 圆角
            else -> this
        }
    }

    /**
     * 缓存
     * placeholderLoading ：加载图片失败或加载时显示图片
     */
    fun applyPlaceholderOrCache(requestOptions: RequestOptions, placeholderLoading: Boolean): RequestOptions = requestOptions.run {
        // With placeholderLoading, caching stays on and the default image covers loading and
        // errors. Without it, both caches are skipped and no placeholder is set.
        if (placeholderLoading)
            placeholder(R.drawable.default_img).error(R.drawable.default_img)
        else
            skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)  //设置缓存
    }

    /**
     * 默认
     */
    fun loadWithDefaults(imageView: ImageView, url: String) {
        Glide.with(imageView.context)
                .load(url)
                .apply(createDefaultOptions())
                .into(imageView)
    }
    fun createDefaultOptions() = RequestOptions().apply {
        centerCrop()
        skipMemoryCache(true)
        diskCacheStrategy(DiskCacheStrategy.NONE)
    }
}
