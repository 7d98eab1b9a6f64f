/*
 * Both public calls work on the same list from cacheDirs, so the size reported is what clearCache
 * removes. Sizes are file lengths summed recursively.
 */
package com.example.jinhaigang.util

import android.content.Context
import java.io.File
import java.text.DecimalFormat

/**
 * 应用缓存工具：统计并清除 cacheDir 与 externalCacheDir（存在时）中的文件。
 */
object CacheUtil {

    // 返回缓存大小，如 "0.0KB"、"1.2MB"
    fun getCacheSize(context: Context): String {
        return formatSize(cacheDirs(context).map { dirSize(it) }.sum())
    }

    // 删除缓存目录中的内容，目录本身保留
    fun clearCache(context: Context) {
        cacheDirs(context).forEach { dir ->
            dir.listFiles()?.forEach { it.deleteRecursively() }
        }
    }

    /**
     * externalCacheDir is null when external storage is unavailable, and listOfNotNull drops it.
     */
    private fun cacheDirs(context: Context): List<File> =
        listOfNotNull(context.cacheDir, context.externalCacheDir).filter { it.exists() }

    private fun dirSize(file: File): Long {
        if (file.isFile) {
            return file.length()
        }
        // A directory that cannot be listed counts as 0 bytes.
        return file.listFiles()?.map { dirSize(it) }?.sum() ?: 0L
    }

    private fun formatSize(bytes: Long): String {
        val format = DecimalFormat("0.0")
        // Divides by 1024 at each step: 1536 bytes gives "1.5KB" and 1048576 bytes gives "1.0MB".
        val kb = bytes / 1024.0
        if (kb < 1024) {
            return format.format(kb) + "KB"
        }
        val mb = kb / 1024
        if (mb < 1024) {
            return format.format(mb) + "MB"
        }
        return format.format(mb / 1024) + "GB"
    }
}
