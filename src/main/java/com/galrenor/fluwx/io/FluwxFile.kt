/*
 * Pairs a file suffix with a suspending read of the file's bytes.
 */
package com.galrenor.fluwx.io

/**
 * A file to share: its suffix and a way to read its bytes
 */
internal interface FluwxFile {
    val suffix: String

    suspend fun readByteArray(): ByteArray
}
