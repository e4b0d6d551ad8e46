/*
 * Posts the given e-mail to /api/poprosOLink on the IO dispatcher and returns either a Polish
 * confirmation message or an error carrying the HTTP status.
 */
package pl.prirotia.app

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Prosi serwer o wyslanie linku logowania na podany adres e-mail
 * (POST /api/poprosOLink).
 */
suspend fun poprosOLinkBlok(login: String): Wynik<String> = withContext(Dispatchers.IO) {
    // The body is the JSON object {"email": login}.
    val cialo = JSONObject().put("email", login).toString().toRequestBody("application/json".toMediaType())
    // No session cookie is attached, so this works before login.
    val zap = Request.Builder().url("${Sesja.BASE}/api/poprosOLink").post(cialo).build()
    // The response body is never read; only the status decides the result.
    ApiKlient.klient.newCall(zap).execute().use { odp ->
        if (odp.isSuccessful) Wynik.Ok("Sprawdź skrzynkę — link wysłany")
        else Wynik.Blad("Błąd serwera: ${odp.code}")
    }
}
