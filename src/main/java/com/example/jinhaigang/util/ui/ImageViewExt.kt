/*
 * Receiver-first shortcuts for ImageLoader; loadWithDefaults turns a null url into an empty
 * string.
 */
package com.example.jinhaigang.util.ui

import android.widget.ImageView

/* ImageLoader's loads as ImageView extensions. */

fun ImageView.loadImage(url: String?, type: String = "CenterCrop", radius: Int = 10) =
        ImageLoader.loadImage(this, url, true, type, radius)

fun ImageView.loadWithDefaults(url: String?) = ImageLoader.loadWithDefaults(this, url.orEmpty())
