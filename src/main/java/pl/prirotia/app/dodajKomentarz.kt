package pl.prirotia.app

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** Wysyła komentarz do wydarzenia (POST). Zwraca Wynik z informacją o sukcesie. */
suspend fun ApiKlient.dodajKomentarzBlok(c: Context, tresc: String, id: Int): Wynik<Boolean> =
    withContext(Dispatchers.IO) {
        val cookie = Sesja.cookie(c) ?: return@withContext Wynik.Blad("Niezalogowany")

        // Prosta konstrukcja JSON ręcznie (jeden string) — bez dodatkowego serializera
        val cialo = "{\"tresc\":\"" +
                JsonPrimitive(tresc).toString().removeSurrounding("\"") + "\"}"
        // The content is escaped as a JSON string. For example, a"b becomes a\"b.
        val zadanie = Request.Builder()
            .url("${Sesja.BASE}/api/wydarzenia/$id/komentarze")
            .header("Cookie", "zadania_sesja=$cookie")
            .post(cialo.toRequestBody("application/json".toMediaType()))
            .build()

        // Any 2xx response counts as success. The body is never read, only closed by use.
        klient.newCall(zadanie).execute().use { odp ->
            return@withContext if (odp.isSuccessful) Wynik.Ok(true) else Wynik.Blad("HTTP ${odp.code}")
        }
    }
