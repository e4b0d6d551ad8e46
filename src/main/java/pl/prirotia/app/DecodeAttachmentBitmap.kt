/*
 * Decodes a successful result's bytes into a bitmap; an error result or undecodable bytes give
 * null.
 */
package pl.prirotia.app

import android.graphics.Bitmap
import android.graphics.BitmapFactory

// Dekoduje bajty zalacznika na obraz dla podgladu.
internal suspend fun decodeAttachmentBitmap(r: Wynik<ByteArray>): Bitmap? {
    val bytes = (r as? Wynik.Ok)?.dane ?: return null
    return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
}
