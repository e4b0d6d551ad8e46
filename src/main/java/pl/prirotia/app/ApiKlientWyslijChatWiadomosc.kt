/*
 * Sends a chat message to a room and returns the stored message plus an optional root message. A
 * non-blank thread token routes the post to that thread's endpoint; otherwise it goes to the
 * room's message list. Attachments switch the body to multipart form data, while plain text goes
 * as JSON. The room slug and the thread token are URL-encoded before being placed in the path.
 */
package pl.prirotia.app

import android.content.Context
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

suspend fun wyslijChatWiadomoscBlok(
    c: Context,
    slug: String,
    watekToken: String?,
    zalaczniki: List<ChatUpload>,
    tresc: String,
    replyToId: Int?
): Wynik<ChatSendResult> = withContext(Dispatchers.IO) {
    val t = Sesja.cookie(c) ?: return@withContext Wynik.Blad("Niezalogowany")
    val slugEnc = URLEncoder.encode(slug, "UTF-8")
    // A blank token counts as no thread, so "  " posts to the wiadomosci endpoint.
    val watekEnc = watekToken?.takeIf { it.isNotBlank() }?.let { URLEncoder.encode(it, "UTF-8") }

    val mp = if (zalaczniki.isNotEmpty()) {
        // multipart/form-data
        val b = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("tresc", tresc)
        // Reply ids of zero or below are left out, in both the multipart and the JSON body.
        if (replyToId != null && replyToId > 0) b.addFormDataPart("reply_to_id", replyToId.toString())
        // Every attachment is added as its own part under the same pliki[] field name, with its
        // body built by ApiKlient's toRequestBody extension using the context.
        for (z in zalaczniki) b.addFormDataPart("pliki[]", z.filename, with(ApiKlient) { z.toRequestBody(c) })
        b.build()
    } else {
        null
    }

    val body = mp ?: run {
        val o = JSONObject().apply {
            put("tresc", tresc)
            if (replyToId != null && replyToId > 0) put("reply_to_id", replyToId)
        }
        o.toString().toRequestBody("application/json".toMediaType())
    }

    val url = if (watekEnc != null) "${Sesja.BASE}/api/chat/pokoje/$slugEnc/watki/$watekEnc" else "${Sesja.BASE}/api/chat/pokoje/$slugEnc/wiadomosci"
    val req = Request.Builder()
        .url(url)
        .header("Cookie", "zadania_sesja=$t").post(body).build()
    ApiKlient.klient.newCall(req).execute().use { r->
        val s=r.body?.string()?:""
        if (!r.isSuccessful) return@use Wynik.Blad(try{ApiKlient.json.parseToJsonElement(s).jsonObject["blad"]?.jsonPrimitive?.content ?: "HTTP ${r.code}" }catch(_:Exception){"HTTP ${r.code}"})
        // Unlike the error branch, parsing here is not wrapped, so a success body that is not a
        // JSON object raises an exception to the caller.
        val o = ApiKlient.json.parseToJsonElement(s).jsonObject
        val msgObj = o["wiadomosc"]?.jsonObject ?: return@use Wynik.Blad("Brak wiadomosci w odpowiedzi")
        // The root message is optional and, when present, fills the second field of
        // ChatSendResult.
        val rootObj = o["root"]?.jsonObject
        Wynik.Ok(ChatSendResult(ChatMessage.zJson(msgObj), rootObj?.let { ChatMessage.zJson(it) }))
    }
}
