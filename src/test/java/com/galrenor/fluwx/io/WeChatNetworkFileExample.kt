/*
 * Reads one URL through WeChatNetworkFile under Robolectric, taking the URL and suffix from system
 * properties (empty when absent). It blocks on the suspending read and prints the suffix and byte
 * count.
 */
package com.galrenor.fluwx.io

import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Reads a URL as the WeChat-sharing plug-in does: mvn -q test -Dtest=WeChatNetworkFileExample -Durl=URL -Dsuffix=.png */
@RunWith(RobolectricTestRunner::class)
class WeChatNetworkFileExample {
    @Test
    fun run() {
        val file = WeChatNetworkFile(System.getProperty("url", ""), System.getProperty("suffix", ""))
        val bytes = runBlocking { file.readByteArray() }
        println("suffix ${file.suffix}: ${bytes.size} bytes read")
    }
}
