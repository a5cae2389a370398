/*
 * Downloads the bytes behind a URL string with a blocking OkHttp GET on the IO dispatcher. It
 * returns an empty array when the request fails or the response is unusable. The constructor
 * rejects any non-String source, so the cast in url cannot fail.
 */
package com.galrenor.fluwx.io

import android.util.Log
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Network file, read with OkHttp
 */
internal class WeChatNetworkFile(val source: Any, override val suffix: String) : FluwxFile {

    init {
        if (source !is String) {
            throw IllegalArgumentException("source should be String but it's ${source::class.java.name}")
        }
    }

    private val url: String = source as String

    override suspend fun readByteArray(): ByteArray = withContext(Dispatchers.IO) {
        val client = OkHttpClient.Builder().build()
        val request = Request.Builder()
            .url(url)
            .get()
            .build()
        try {
            val response = client.newCall(request).execute()
            val body = response.body
            if (response.isSuccessful && body != null) {
                return@withContext body.bytes()
            }
            response.close()
        } catch (e: IOException) {
            Log.w("Fluwx", "reading file from $url failed")
        }
        // Reached after a non-success response, a null body or an IOException, so callers get an
        // empty array instead of an exception.
        return@withContext ByteArray(0)
    }
}
