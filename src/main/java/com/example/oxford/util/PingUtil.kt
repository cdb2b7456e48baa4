/*
 * Pings a fixed host on a background thread and reports each reply's round-trip time to a
 * callback. The running process is kept in pro, so stopPing only works once ping has started it.
 */
package com.example.oxford.util

import android.util.Log
import java.io.BufferedReader
import java.io.InputStreamReader
import kotlin.concurrent.thread

object PingUtil {

    /**
     * Holds the latest process; a second startPing replaces it, so stopPing ends only that one.
     */
    private lateinit var pro: Process

    interface PingTimeCallback{
        fun pingTimeCallback(time:Double)
    }

    fun startPing(pingTimeCallback: PingTimeCallback) {
        // The callback runs on this worker thread, not on the main thread.
        thread {
            ping("openapi.example", pingTimeCallback)
        }
    }

    fun stopPing() {
        pro.destroy()
    }

    @Throws(Exception::class)
    fun ping(ipAddress: String, pingTimeCallback: PingTimeCallback) {

        // With no count argument the ping keeps running until stopPing destroys it.
        val pingLinux = "ping $ipAddress"
        try {
            pro = Runtime.getRuntime().exec(pingLinux)
            val input = pro.inputStream
            val reader = BufferedReader(InputStreamReader(input))

            var content: String?
            while (reader.readLine().also { content = it } != null) {
                if (content?.contains("PING ") == true) continue
                // Lines with no time, such as timeouts, unreachable hosts and blank lines, are skipped.
                if (content?.contains("time=") != true) continue
                // For "icmp_seq=1 ttl=55 time=23.4 ms", the index lands after "time=" and the
                // substring gives "23.4".
                val startIndex = content!!.indexOf("time=") + 5
                // If " ms" is absent, this is -1 and substring throws, ending reading.
                val endIndex = content!!.indexOf(" ms")
                val time = content!!.substring(startIndex, endIndex)
                Log.d("Genise1", "${time}, ${Thread.currentThread().name}")
                pingTimeCallback.pingTimeCallback(time.toDouble())

            }
        } catch (e: java.lang.Exception) {
            // A time that does not parse throws and ends reading here.
            Log.e("Genise1", "${e.message}, ${Thread.currentThread().name}")
        }
    }
}
