/*
 * Writes one JPEG per call into the public Pictures directory, named from the current time in
 * milliseconds. It reports success only after the file is written and the scan request is sent.
 */
package com.example.jinhaigang.util.ui

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * 把图片保存到系统相册：写成 JPEG 文件放进公共 Pictures 目录，再通知媒体库扫描该文件。
 */
object AlbumSaver {

    // 保存成功返回 true；bitmap 为 null 或写文件失败时返回 false
    fun saveBitmap(context: Context, bitmap: Bitmap?): Boolean {
        if (bitmap == null) {
            return false
        }
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        // A missing directory is created; if that fails, nothing is written.
        if (!dir.exists() && !dir.mkdirs()) {
            return false
        }
        val file = File(dir, "IMG_${System.currentTimeMillis()}.jpg")
        try {
            val saved = FileOutputStream(file).use {
                val ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
                it.flush()
                ok
            }
            // A compress call that returns false leaves a partial file, so the file is deleted
            // before returning.
            if (!saved) {
                file.delete()
                return false
            }
        } catch (e: IOException) {
            file.delete()
            return false
        }
        // 通知媒体库扫描，图片才会出现在相册中
        context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
        return true
    }
}
