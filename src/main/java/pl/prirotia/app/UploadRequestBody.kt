/*
 * OkHttp request body that streams a ChatUpload's URI from the ContentResolver, opening the stream
 * only when OkHttp writes the body.
 */
package pl.prirotia.app

import android.content.Context
import java.io.IOException
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.source

class UploadRequestBody(
    private val mediaType: MediaType,
    private val context: Context,
    private val upload: ChatUpload
) : RequestBody() {
    override fun contentType(): MediaType = mediaType
    override fun writeTo(sink: BufferedSink) {
        (context.contentResolver.openInputStream(upload.uri) ?: throw IOException("Nie można odczytać załącznika")).use {
            sink.writeAll(it.source())
        }
    }
}
