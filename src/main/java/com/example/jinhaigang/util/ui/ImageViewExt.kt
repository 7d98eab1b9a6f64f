package com.example.jinhaigang.util.ui

import android.widget.ImageView

/* ImageLoader's loads as ImageView extensions. */

fun ImageView.loadImage(url: String?, type: String = "CenterCrop", radius: Int = 10, roundingRadius: Int = radius) =
        ImageLoader.loadImage(this, url, true, type, roundingRadius)

fun ImageView.loadUrl(url: String?) = ImageLoader.loadImage(this, url)

fun ImageView.loadWithDefaults(url: String?) = ImageLoader.loadWithDefaults(this, url.orEmpty())
