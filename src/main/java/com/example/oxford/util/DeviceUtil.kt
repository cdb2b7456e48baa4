/*
 * Supplies build fields and a device ID that is looked up through a fallback chain: an in-memory
 * field, default shared preferences, a text file under a cache directory, the system ANDROID_ID,
 * and finally a random UUID. getUniqueID drives the chain and sets uniqueIDDirPath first, because
 * readUniqueFile and createUniqueID build their file path from it. Every step stores its result in
 * the shared uniqueID field, and the later steps return early once that field is non-empty. An ID
 * found by the ANDROID_ID or UUID steps is saved to preferences, and only the UUID step writes the
 * file. A separate check matches the brand and model against fixed values.
 */
package com.example.oxford.util

import android.content.Context
import android.os.Build
import android.os.Environment
import android.preference.PreferenceManager
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID

/**
 * As a Kotlin object, uniqueID and uniqueIDDirPath are process-wide state shared by every caller.
 */
object DeviceUtil {
    private const val TAG = "UniqueIDUtils"

    /**
     * 存储序列 ID 的文件名称
     */
    private const val uniqueIDFile = "unique.txt"

    /**
     * 分配当前设备的 ID
     */
    private var uniqueID: String? = null
    /**
     * Reassigned on each getUniqueID call before any lookup, then prefixed to the package-name
     * folder by both file helpers.
     */
    private var uniqueIDDirPath: String? = null
    /**
     * Key under which the resolved ID is kept in default shared preferences.
     */
    private const val uniqueKey = "unique_id"

    val product: String
    get() {
        return Build.PRODUCT
    }

    val brand: String
    get() {
        return Build.BRAND
    }

    val manufacturer: String
    get() {
        return Build.MANUFACTURER
    }

    /**
     * 用于获取分配设备 ID
     *
     * @return 返回不为空的设备 ID
     */
    fun getUniqueID(context: Context): String? {

        // 外部存储未挂载且可移除时使用内部缓存目录，否则使用外部缓存目录
        val path = if (Environment.MEDIA_MOUNTED != Environment.getExternalStorageState()
            && Environment.isExternalStorageRemovable()
        ) {
            context.cacheDir.path
        } else {
            // externalCacheDir can be null, in which case path is null too.
            context.externalCacheDir?.path
        }
        // Set before the memory check, so it tracks the current storage state on every call, even
        // when the cached ID is returned.
        uniqueIDDirPath = path

        // TextUtils.isEmpty treats both null and "" as a miss, so either one moves on to the next
        // source.
        if (!TextUtils.isEmpty(uniqueID)) {
            Log.e(TAG, "getUniqueID: 内存中获取$uniqueID")
            return uniqueID
        }
        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context)
        // A missing key yields "", which the following check treats as a miss.
        uniqueID = sharedPrefs.getString(uniqueKey, "")
        if (!TextUtils.isEmpty(uniqueID)) {
            Log.e(TAG, "getUniqueID: SP中获取$uniqueID")
            return uniqueID
        }
        readUniqueFile(context)
        if (!TextUtils.isEmpty(uniqueID)) {
            Log.e(TAG, "getUniqueID: 外部存储中获取$uniqueID")
            return uniqueID
        }
        // getAndroidID and createUniqueID each return early when uniqueID is set, so at most one
        // of them supplies the ID. A usable ANDROID_ID therefore skips UUID creation and the file
        // write.
        getAndroidID(context)

        createUniqueID(context)
        // Persists whichever ID the last two steps produced, so the next process start is served
        // at the preferences step. apply() writes asynchronously.
        sharedPrefs.edit().putString(uniqueKey, uniqueID).apply()
        return uniqueID
    }

    /**
     * 当前设备ID为空时，通过Android系统生成ID
     */
    private fun getAndroidID(context: Context) {
        if (!TextUtils.isEmpty(uniqueID)) {
            return
        }
        val androidID: String?
        try {
            androidID = Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.ANDROID_ID
            )
            // A null or empty value leaves uniqueID unset, so createUniqueID falls back to a UUID.
            if (TextUtils.isEmpty(androidID)) {
                return
            }
            // This fixed value is rejected as well, with the same fallback.
            if ("9774d56d682e549c" == androidID) {
                return
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(
                "DeviceUtil报错",
                "DeviceUtil.getAndroidID(), line: 90, " +
                        "errorMessage: ${e.message}"
            )
            // Any exception from the settings lookup is logged and handled as having no ID.
            return
        }
        this.uniqueID = androidID
        Log.e(TAG, "getUniqueID: AndroidID获取成功$uniqueID")
    }

    /**
     * 最后一步的生成设备ID
     */
    private fun createUniqueID(context: Context) {
        if (!TextUtils.isEmpty(uniqueID)) {
            return
        }
        // The 36-character random UUID string becomes the ID even if the file write below fails.
        uniqueID = UUID.randomUUID().toString()
        Log.e(TAG, "getUniqueID: UUID生成成功$uniqueID")

        // Builds the folder as the cache dir, then the package name, and the file inside it is
        // unique.txt, the same location readUniqueFile checks.
        val path = uniqueIDDirPath + File.separator + context.applicationContext.packageName
        var file = File(path)

        if (!file.exists()) {
            // mkdir creates only the last folder and its result is not checked.
            file.mkdir()
            file = File(file, uniqueIDFile)
        } else {
            file = File(file, uniqueIDFile)
        }

        if (!file.exists()) {
            try {
                // A failure here is only logged, because the FileOutputStream below creates the
                // file or throws FileNotFoundException itself.
                file.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
                Log.e(
                    "创建文件报错",
                    "DeviceUtil.createUniqueID(), line: 115, " +
                            "errorMessage: ${e.message}"
                )
            }
        }

        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(file)
            // Encodes with the platform default charset, the same one String(bytes) uses when the
            // file is read back.
            fos.write(uniqueID!!.toByteArray())
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            Log.e(
                "FileNotFoundException",
                "DeviceUtil.createUniqueID(), line: 124, " +
                        "errorMessage: ${e.message}"
            )
        } catch (e: IOException) {
            e.printStackTrace()
            Log.e(
                "IOException",
                "DeviceUtil.createUniqueID(), line: 127, " +
                        "errorMessage: ${e.message}"
            )
        } finally {
            // Placed in finally, so the stream is flushed and closed even when the write throws.
            if (fos != null) {
                try {
                    fos.flush()
                    fos.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                    Log.e(
                        "IOException",
                        "DeviceUtil.createUniqueID(), line: 135, " +
                                "errorMessage: ${e.message}"
                    )
                }
            }
        }
    }


    /**
     *  从外部存储的文件中读取设备 ID
     */
    private fun readUniqueFile(context: Context) {
        val path = uniqueIDDirPath + File.separator + context.applicationContext.packageName
        val file = File(path, uniqueIDFile)
        // With no file, uniqueID keeps the preferences result ("" or null) and the chain
        // continues.
        if (!file.exists()) {
            return
        }
        var fis: FileInputStream? = null
        try {
            fis = FileInputStream(file)
            // The buffer is sized to the file length, and a single read call fills it. For
            // example, a 36-byte UUID file gives a 36-byte buffer.
            val bytes = ByteArray(file.length().toInt())
            fis.read(bytes)
            uniqueID = String(bytes)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            Log.e(
                "FileNotFoundException",
                "DeviceUtil.readUniqueFile(), line: 154, " +
                        "errorMessage: ${e.message}"
            )
        } catch (e: IOException) {
            e.printStackTrace()
            Log.e(
                "IOException",
                "DeviceUtil.readUniqueFile(), line: 157, " +
                        "errorMessage: ${e.message}"
            )
        } finally {
            if (fis != null) {
                try {
                    fis.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                    Log.e(
                        "IOException",
                        "DeviceUtil.readUniqueFile(), line: 162, " +
                                "errorMessage: ${e.message}"
                    )
                }
            }
        }
    }

    // 判断当前设备是否是T10或者X20/A6的平台
    fun isAixuebaoPad(): Boolean {
        val brand = android.os.Build.BRAND
        val model = android.os.Build.MODEL
        // Logs the brand and model at error level on every call.
        Log.e("Genise","brand = $brand")
        Log.e("Genise","model = $model")
        // True only for one fixed brand string combined with one of three model strings. For
        // example, model "X20" with that brand gives true, and the same model with any other brand
        // gives false.
        val isAR10 = brand == "unisoc" && model == "T10"
        val isAR20 = brand == "unisoc" && model == "X20"
        val isAR30 = brand == "unisoc" && model == "HW_A6"
        return isAR10 || isAR20 || isAR30

    }
}
