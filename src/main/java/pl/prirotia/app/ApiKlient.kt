/*
 * Wraps the backend's REST API as one shared object whose calls return Wynik.Ok or Wynik.Blad.
 * Most public suspend functions switch to Dispatchers.IO and hand their arguments to a matching
 * blocking helper, sometimes in a different order than they were received. Fixed-path mutations
 * share prosteAkcja. The later functions build their OkHttp requests inline. Every inline request
 * reads the stored session token through Sesja.cookie and sends it in a Cookie header. All
 * requests share one klient and one json instance. sprobujCache rebuilds a view's event list from
 * locally cached JSON when the network result is unusable.
 */
package pl.prirotia.app

import android.content.Context
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okio.BufferedSink
import okio.source

/**
 * Warstwa komunikacji z backendem.
 * Cienkie klienty API. Token (`zadania_sesja`) jest wysyłany w nagłówku `Cookie`,
 * a nie `Authorization`.
 */
object ApiKlient {

    /**
     * Redirects are not followed, so a 3xx response reaches the caller as is. isSuccessful only
     * covers 200–299, so the inline functions report such a response as "HTTP 302" and similar,
     * instead of loading the target page. The 15-second connect limit fails fast when the server
     * is unreachable. The 120-second read and write limits leave room for file uploads and slow
     * responses.
     */
    internal val klient = OkHttpClient.Builder()
        .followRedirects(false)
        .followSslRedirects(false)
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(120, TimeUnit.SECONDS)
        .writeTimeout(120, TimeUnit.SECONDS)
        .build()

    /**
     * ignoreUnknownKeys only matters when decoding into typed classes. parseToJsonElement, used
     * throughout this object, keeps every key in the tree either way.
     */
    internal val json = Json { ignoreUnknownKeys = true }

    /** Logowanie loginem i hasłem. */
    suspend fun zalogujHaslem(c: Context, login: String, haslo: String): Wynik<String> = withContext(Dispatchers.IO) { zalogujHaslemBlok(login, haslo, c) }

    /** Prośba o link logowania dla podanego loginu. */
    suspend fun poprosOLink(login: String): Wynik<String> = withContext(Dispatchers.IO) { poprosOLinkBlok(login) }

    /** Lista wydarzeń dla widoku z opcjonalnymi filtrami i numerem strony. */
    suspend fun pobierzWydarzenia(
        c: Context,
        widok: String,
        kategoriaId: Int? = null,
        priorytetId: Int? = null,
        dataOd: String? = null,
        dataDo: String? = null,
        strona: Int = 0,
        widocznosc: String? = null,
    ): Wynik<ListaWydarzen> = withContext(Dispatchers.IO) { pobierzWydarzeniaBlok(c, widok, kategoriaId, priorytetId, dataOd, dataDo, strona, widocznosc) }

    /** Odczytuje ostatnio zapisaną listę widoku z cache; przy braku danych lub błędzie parsowania zwraca Wynik.Blad(blad). */
    internal fun sprobujCache(c: Context, widok: String, blad: String): Wynik<ListaWydarzen> {
        // When nothing is cached for this view, the caller's own message is returned. The same
        // message is returned for every failure below, so the caller cannot tell a missing cache
        // from a corrupt one.
        val raw = Cache.wczytajWidok(c, widok) ?: return Wynik.Blad(blad)
        return try {
            // jsonObject throws if the cached root is not a JSON object. The catch below turns
            // that into Blad(blad).
            val root = json.parseToJsonElement(raw).jsonObject
            // A missing or non-array "wydarzenia" rejects the cache instead of producing an empty
            // list. An empty list would show as a valid view with no events.
            val arr = root["wydarzenia"] as? JsonArray ?: return Wynik.Blad(blad)
            // takeUnless drops an explicit JSON null before jsonObject is called. Without it, a
            // cached "planner": null would throw and discard the whole cached list. An absent key
            // and a null key both give a null planner config.
            val planner = root["planner"]?.takeUnless { it is JsonNull }?.jsonObject?.let { PlannerConfig.zJson(it) }
            // Each element goes to Wydarzenie.zJson unconverted. Any exception while mapping a
            // single event rejects the entire cache, never a partial list.
            Wynik.Ok(ListaWydarzen(arr.map { Wydarzenie.zJson(it) }, plannerConfig = planner))
        } catch (_: Exception) { Wynik.Blad(blad) }
    }

    /** Szybkie dodanie zadania z jednego pola tekstowego. */
    suspend fun dodajZTekstu(c: Context, tekst: String, widocznosc: String = "prywatne"): Wynik<Int> = withContext(Dispatchers.IO) { dodajZTekstuBlok(c, tekst, widocznosc) }

    /** Dodanie zadania z osobnych pól formularza. */
    suspend fun dodajStrukturalnie(
        c: Context, tytul: String, dataStart: String, godzinaStart: String?, widocznosc: String = "prywatne",
    ): Wynik<Int> = withContext(Dispatchers.IO) { dodajStrukturalnieBlok(c, tytul, dataStart, godzinaStart, widocznosc) }

    /** Utwórz zadanie bez terminu. */
    suspend fun dodajBezTerminu(c: Context, tytul: String, widocznosc: String = "prywatne"): Wynik<Int> = withContext(Dispatchers.IO) { dodajBezTerminuBlok(c, tytul, widocznosc) }

    /** Lista relacji użytkownika. */
    suspend fun pobierzRelacje(c: Context): Wynik<List<Relacja>> = withContext(Dispatchers.IO) { pobierzRelacjeBlok(c) }

    /** Zaproszenie do współpracy na podany e-mail. */
    suspend fun zaprosDoWspolpracy(c: Context, email: String): Wynik<Boolean> = withContext(Dispatchers.IO) { zaprosDoWspolpracyBlok(c, email) }

    /**
     * Accepting and rejecting a relation are both PUT calls with no body, sent through
     * prosteAkcja. The result is Wynik<Boolean> like the other simple mutations.
     */
    suspend fun akceptujRelacje(c: Context, id: Int) = prosteAkcja(c, "/api/relacje/$id/akceptuj", "PUT")
    /**
     * Differs from akceptujRelacje only in the final path segment.
     */
    suspend fun odrzucRelacje(c: Context, id: Int) = prosteAkcja(c, "/api/relacje/$id/odrzuc", "PUT")
    /** DELETE /api/relacje/{id}. */
    suspend fun zakonczRelacje(c: Context, id: Int) = prosteAkcja(c, "/api/relacje/$id", "DELETE")

    /** Zmiana widoczności zadań w relacji. */
    suspend fun zmienWidocznoscRelacji(c: Context, id: Int, widocznosc: String): Wynik<Boolean> = withContext(Dispatchers.IO) { zmienWidocznoscRelacjiBlok(c, widocznosc, id) }

    /**
     * Edycja wydarzenia: tytuł, start oraz opcjonalnie typ powtarzania
     * i jego konfiguracja.
     */
    suspend fun edytuj(c: Context, id: Int, tytul: String, dataStart: String?, godzinaStart: String?, typPowtId: Int? = null, powtKonfig: String? = null): Wynik<Boolean>
        = withContext(Dispatchers.IO) { edytujBlok(c, tytul, dataStart, godzinaStart, typPowtId, powtKonfig, id) }

    /** Pobiera pojedyncze wydarzenie po id. */
    suspend fun pobierzWydarzenie(c: Context, id: Int): Wynik<Wydarzenie> = withContext(Dispatchers.IO) { pobierzWydarzenieBlok(c, id) }

    /** Oznacza wydarzenie jako zrobione; zwraca stan podany przez serwer. */
    suspend fun oznaczZrobione(c: Context, id: Int): Wynik<String?> = withContext(Dispatchers.IO) { oznaczZrobioneBlok(c, id) }

    /** POST /api/wydarzenia/{id}/przywroc. */
    suspend fun przywroc(c: Context, id: Int) = prosteAkcja(c, "/api/wydarzenia/$id/przywroc", "POST")

    /** DELETE /api/wydarzenia/{id}. */
    suspend fun usun(c: Context, id: Int) = prosteAkcja(c, "/api/wydarzenia/$id", "DELETE")

    /** Snooze: przesuń przypomnienie o `minuty` minut. */
    suspend fun snoozuj(c: Context, id: Int, minuty: Int): Wynik<Boolean> = withContext(Dispatchers.IO) { snoozujBlok(c, id, minuty) }

    /** Snooze do konkretnej daty i godziny. */
    suspend fun snoozujDo(c: Context, id: Int, doKiedy: Calendar): Wynik<Boolean> = withContext(Dispatchers.IO) { snoozujDoBlok(c, id, doKiedy) }

    /** Snooze do jutra rano. */
    suspend fun snoozujJutroRano(c: Context, id: Int): Wynik<Boolean> = withContext(Dispatchers.IO) { snoozujJutroRanoBlok(c, id) }

    /** Proste mutacje: żądanie `metoda` na `sciezka`. */
    private suspend fun prosteAkcja(c: Context, sciezka: String, metoda: String): Wynik<Boolean>
        = withContext(Dispatchers.IO) { prosteAkcjaBlok(c, sciezka, metoda) }

    /** Dodaje komentarz do wydarzenia. */
    suspend fun dodajKomentarz(c: Context, id: Int, tresc: String): Wynik<Boolean>
        = withContext(Dispatchers.IO) { dodajKomentarzBlok(c, tresc, id) }

    /** DELETE /api/komentarze/{id}. */
    suspend fun usunKomentarz(c: Context, komentarzId: Int) = prosteAkcja(c, "/api/komentarze/$komentarzId", "DELETE")

    /** Zmiana tytułu wydarzenia. */
    suspend fun zmienTytulWydarzenia(c: Context, id: Int, tytul: String): Wynik<Boolean>
        = withContext(Dispatchers.IO) { zmienTytulWydarzeniaBlok(c, tytul, id) }

    /** Udostępnia wydarzenie użytkownikowi. */
    suspend fun udostepnij(c: Context, id: Int, uzytkownikId: Int): Wynik<Boolean>
        = withContext(Dispatchers.IO) { udostepnijBlok(c, uzytkownikId, id) }

    /** DELETE /api/wydarzenia/{id}/udostepnij/{uzytkownikId}. */
    suspend fun cofnijUdostepnienie(c: Context, id: Int, uzytkownikId: Int) = prosteAkcja(c, "/api/wydarzenia/$id/udostepnij/$uzytkownikId", "DELETE")

    /** Zmiana widoczności wydarzenia. */
    suspend fun zmienWidocznoscWydarzenia(c: Context, id: Int, widocznosc: String): Wynik<Boolean>
        = withContext(Dispatchers.IO) { zmienWidocznoscWydarzeniaBlok(c, id, widocznosc) }

    /** Komentarze wydarzenia. */
    suspend fun pobierzKomentarze(c: Context, id: Int): Wynik<List<Komentarz>>
        = withContext(Dispatchers.IO) { pobierzKomentarzeBlok(c, id) }

    /** Wyszukiwanie wydarzeń po frazie. */
    suspend fun szukaj(c: Context, q: String): Wynik<List<Wydarzenie>>
        = withContext(Dispatchers.IO) { szukajBlok(c, q) }

    /** Dane profilu użytkownika. */
    suspend fun pobierzProfil(c: Context): Wynik<Map<String, String>> = withContext(Dispatchers.IO) { PobierzProfilLambda(c)() }
    /** Zapis profilu: imię, e-mail oraz opcjonalnie preferencja powiadomień
     * e-mail czatu i ikona. */
    suspend fun zapiszProfil(c: Context, imie: String, email: String, chatEmailPowiadomienia: Boolean? = null, ikona: String? = null): Wynik<String>
        = withContext(Dispatchers.IO) { zapiszProfilBlok(c, imie, email, chatEmailPowiadomienia, ikona) }

    /** Zapis ustawień powiadomień czatu (e-mail i push). */
    suspend fun zapiszPowiadomieniaChat(c: Context, email: Boolean, push: Boolean): Wynik<Boolean>
        = withContext(Dispatchers.IO) { zapiszPowiadomieniaChatBlok(c, email, push) }

    /** Sprawdzenie dostępnej wersji. */
    suspend fun sprawdzWersje(): Wynik<WersjaInfo> = withContext(Dispatchers.IO) { sprawdzWersjeBlok() }

    /** Pobiera link do wydarzenia. */
    suspend fun pobierzLink(c: Context, id: Int): Wynik<String?>
        = withContext(Dispatchers.IO) { PobierzLinkLambda(c, id)() }

    /** Tworzy link do wydarzenia. */
    suspend fun utworzLink(c: Context, id: Int): Wynik<String>
        = withContext(Dispatchers.IO) { utworzLinkBlok(c, id) }

    /** DELETE /api/wydarzenia/{id}/link. */
    suspend fun usunLink(c: Context, id: Int) = prosteAkcja(c, "/api/wydarzenia/$id/link", "DELETE")

    /** Wszystkie ustawienia zalogowanego użytkownika zapisane na serwerze. */
    suspend fun pobierzUstawieniaUzytkownika(c: Context): Wynik<Map<String,String>>
        = withContext(Dispatchers.IO) { pobierzUstawieniaUzytkownikaBlok(c) }

    /** Zapis pojedynczego ustawienia na serwerze. */
    suspend fun zapiszUstawienieSerwer(c: Context, klucz: String, wartosc: String): Wynik<Boolean>
        = withContext(Dispatchers.IO) { zapiszUstawienieSerwerBlok(c, klucz, wartosc) }

    /** Lista interwałów przypomnień. */
    suspend fun pobierzInterwaly(c: Context): Wynik<List<Int>>
        = withContext(Dispatchers.IO) { pobierzInterwalyBlok(c) }

    /** Reguły regularności. */
    suspend fun pobierzReguly(c: Context): Wynik<List<ReguleRegularnosci>>
        = withContext(Dispatchers.IO) { pobierzRegulyBlok(c) }

    /** Ustawia termin wydarzenia. */
    suspend fun ustawTermin(c: Context, id: Int, data: String, godzina: String?): Wynik<Boolean>
        = withContext(Dispatchers.IO) { ustawTerminBlok(c, id, data, godzina) }

    /** Ustawia wydarzenie jako jednorazowe. */
    suspend fun ustawCyklJednorazowy(c: Context, id: Int): Wynik<Boolean>
        = withContext(Dispatchers.IO) { ustawCyklJednorazowyBlok(c, id) }

    /** Cykl regularny: powtarzaj co `liczba` jednostek. */
    suspend fun ustawCyklRegularny(c: Context, id: Int, jednostka: String, liczba: Int): Wynik<Boolean>
        = withContext(Dispatchers.IO) { ustawCyklRegularnyBlok(c, jednostka, liczba, id) }

    /** Cykl nieregularny: lista par (data, godzina). */
    suspend fun ustawCyklNieregularny(c: Context, id: Int, daty: List<Pair<String,String>>): Wynik<Boolean>
        = withContext(Dispatchers.IO) { ustawCyklNieregularnyBlok(c, daty, id) }

    /** Dodatkowe przypomnienia wydarzenia. */
    suspend fun pobierzPrzypomnieniaDodatkowe(c: Context, id: Int): Wynik<List<PrzypomnienieDodatkowe>>
        = withContext(Dispatchers.IO) { PobierzPrzypomnieniaDodatkoweLambda(c, id)() }

    /** Dodaje przypomnienie względne (tryb + minuty). */
    suspend fun dodajPrzypomnienieDodatkowe(c: Context, id: Int, tryb: String, minuty: Int): Wynik<Boolean>
        = withContext(Dispatchers.IO) { dodajPrzypomnienieDodatkoweBlok(c, id, tryb, minuty) }

    /** Dodaje przypomnienie na konkretną datę i godzinę. */
    suspend fun dodajPrzypomnienieAbsolutne(c: Context, id: Int, data: String, godzina: String): Wynik<Boolean>
        = withContext(Dispatchers.IO) { dodajPrzypomnienieAbsolutneBlok(c, id, data, godzina) }

    /** DELETE /api/wydarzenia/{idWyd}/przypomnienia-dodatkowe/{idPrz}. */
    suspend fun usunPrzypomnienieDodatkowe(c: Context, idWyd: Int, idPrz: Int)
        = prosteAkcja(c, "/api/wydarzenia/$idWyd/przypomnienia-dodatkowe/$idPrz", "DELETE")

    /** Import treści pliku .ics; zwraca liczbę z odpowiedzi serwera. */
    suspend fun importIcs(c: Context, tresc: String): Wynik<Int>
        = withContext(Dispatchers.IO) { importIcsBlok(c, tresc) }

    /** Lista zgłoszeń. */
    suspend fun pobierzZgloszenia(c: Context): Wynik<ListaZgloszen>
        = withContext(Dispatchers.IO) { pobierzZgloszeniaBlok(c) }

    /** Tworzy zgłoszenie; zwraca jego id. */
    suspend fun utworzZgloszenie(c: Context, tytul: String, typ: String, tresc: String): Wynik<Int>
        = withContext(Dispatchers.IO) { utworzZgloszenieBlok(c, tytul, tresc, typ) }

    /** Szczegóły jednego zgłoszenia. */
    suspend fun pobierzZgloszenie(c: Context, id: Int): Wynik<ZgloszenieSzczegoly>
        = withContext(Dispatchers.IO) { pobierzZgloszenieBlok(c, id) }

    /** Dodaje wpis do zgłoszenia; `jakoAi` oznacza wpis jako AI. */
    suspend fun dodajWpisZgloszenia(c: Context, idZgl: Int, tresc: String, jakoAi: Boolean = false): Wynik<Boolean>
        = withContext(Dispatchers.IO) { dodajWpisZgloszeniaBlok(c, tresc, jakoAi, idZgl) }

    /** Zmiana statusu zgłoszenia. */
    suspend fun zmienStatusZgloszenia(c: Context, idZgl: Int, status: String): Wynik<Boolean>
        = withContext(Dispatchers.IO) { zmienStatusZgloszeniaBlok(c, status, idZgl) }

    /** Wysyła załącznik do wydarzenia. */
    suspend fun uploadZalacznik(c: Context, id: Int, bytes: ByteArray, filename: String): Wynik<Boolean>
        = withContext(Dispatchers.IO) { uploadZalacznikBlok(c, filename, bytes, id) }

    /** Wysyła komentarz głosowy do wydarzenia. */
    suspend fun uploadKomentarzGlosowy(c: Context, id: Int, bytes: ByteArray, filename: String): Wynik<Boolean>
        = withContext(Dispatchers.IO) { uploadKomentarzGlosowyBlok(c, filename, bytes, id) }

    /** Pobiera zawartość załącznika wydarzenia. */
    suspend fun pobierzZalacznikBytes(c: Context, zalacznikId: Int): Wynik<ByteArray>
        = withContext(Dispatchers.IO) { pobierzZalacznikBytesBlok(c, zalacznikId) }

    /** Pobiera zawartość załącznika czatu. */
    suspend fun pobierzChatZalacznikBytes(c: Context, zalacznikId: Int): Wynik<ByteArray>
        = withContext(Dispatchers.IO) { pobierzChatZalacznikBytesBlok(c, zalacznikId) }

    // ───── Chat ─────

    /** Dane startowe czatu. */
    suspend fun pobierzChatStart(c: Context): Wynik<ChatStart>
        = withContext(Dispatchers.IO) { pobierzChatStartBlok(c) }

    /** Wiadomości pokoju `slug`; `odId` ogranicza do nowszych wiadomości. */
    suspend fun pobierzChatWiadomosci(c: Context, slug: String, odId: Int = 0): Wynik<ListaChatWiadomosci>
        = withContext(Dispatchers.IO) { pobierzChatWiadomosciBlok(c, slug, odId) }

    /** Wiadomości wątku `token` w pokoju `slug`. */
    suspend fun pobierzChatWatek(c: Context, slug: String, token: String, odId: Int = 0): Wynik<ListaChatWiadomosci>
        = withContext(Dispatchers.IO) { pobierzChatWatekBlok(c, slug, token, odId) }

    /** Oznacza pokój jako przeczytany do wiadomości `lastId`. */
    suspend fun oznaczChatPokojPrzeczytany(c: Context, slug: String, lastId: Int): Wynik<Boolean>
        = withContext(Dispatchers.IO) { oznaczChatPokojPrzeczytanyBlok(c, slug, lastId) }

    /** Wysyła wiadomość czatu; `watekToken` niepusty = odpowiedź w wątku. */
    suspend fun wyslijChatWiadomosc(c: Context, slug: String, tresc: String, replyToId: Int? = null,
                                    zalaczniki: List<ChatUpload> = emptyList(), watekToken: String? = null): Wynik<ChatSendResult>
        = withContext(Dispatchers.IO) { wyslijChatWiadomoscBlok(c, slug, watekToken, zalaczniki, tresc, replyToId) }

    /** Przypomnienie o wiadomości czatu za `minuty` minut. */
    suspend fun przypomnijChatWiadomosc(c: Context, wiadomoscId: Int, minuty: Int): Wynik<String>
        = withContext(Dispatchers.IO) { przypomnijChatWiadomoscBlok(c, wiadomoscId, minuty) }

    /** Usuwa wiadomość czatu. */
    suspend fun usunChatWiadomosc(c: Context, wiadomoscId: Int): Wynik<ChatMessage?>
        = withContext(Dispatchers.IO) { usunChatWiadomoscBlok(c, wiadomoscId) }

    /** Ciało żądania dla załącznika czatu; pusty MIME zastępowany przez application/octet-stream. */
    internal fun ChatUpload.toRequestBody(c: Context): RequestBody {
        // A blank MIME, whether empty or only whitespace, falls back to application/octet-stream.
        // toMediaType throws IllegalArgumentException on any other malformed string, and it does
        // so here, when the body is built.
        val type = (if (mime.isBlank()) "application/octet-stream" else mime).toMediaType()
        // The body streams straight from the content URI when OkHttp writes it, so the file is
        // never held in memory. contentLength is not overridden and stays -1, so OkHttp sends it
        // with chunked transfer encoding.
        return object : RequestBody() {
            override fun contentType(): MediaType = type
            override fun writeTo(sink: BufferedSink) {
                // Each writeTo call reopens the URI, so a repeated write streams the file again
                // from the start. If openInputStream returns null, nothing is written and the part
                // goes out empty. The qualified this points at the ChatUpload receiver, not the
                // anonymous RequestBody.
                c.contentResolver.openInputStream(this@toRequestBody.uri)?.use { sink.writeAll(it.source()) }
            }
        }
    }

    /** Tworzy prywatny pokój czatu z użytkownikiem. */
    suspend fun utworzChatPrywatny(c: Context, userId: Int): Wynik<ChatRoom>
        = withContext(Dispatchers.IO) { utworzChatPrywatnyBlok(c, userId) }

    /** Przełącza reakcję emoji na wiadomości. */
    suspend fun przelaczChatReakcje(c: Context, wiadomoscId: Int, emoji: String): Wynik<ChatMessage>
        = withContext(Dispatchers.IO) { przelaczChatReakcjeBlok(c, emoji, wiadomoscId) }

    /** Rejestruje użycie emoji; zwraca listę emoji. */
    suspend fun zarejestrujEmojiUzycie(c: Context, emoji: String): Wynik<List<String>>
        = withContext(Dispatchers.IO) { zarejestrujEmojiUzycieBlok(c, emoji) }

    /**
     * Fetches every event without view filters. It does not switch to Dispatchers.IO, so the
     * blocking execute runs on whatever dispatcher the caller uses.
     */
    suspend fun pobierzListeWydarzen(c: Context): Wynik<List<Wydarzenie>> {
        // Without a stored token, no request is sent and the result is Blad("Niezalogowany").
        val token = Sesja.cookie(c) ?: return Wynik.Blad("Niezalogowany")
        // The cookie name comes from Sesja.COOKIE_NAME here, while some functions below hard-code
        // it.
        val req = Request.Builder()
            .url("${Sesja.BASE}/api/wydarzenia")
            .header("Cookie", "${Sesja.COOKIE_NAME}=$token")
            .build()
        return try {
            // use closes the response on every path, including the early return on a non-2xx
            // status.
            klient.newCall(req).execute().use { resp ->
                if (!resp.isSuccessful) return Wynik.Blad("HTTP ${resp.code}")
                // The body must parse to a JSON object. Otherwise the exception lands in the catch
                // and is reported as a network error.
                val root = json.parseToJsonElement(resp.body!!.string()).jsonObject
                // A missing "wydarzenia" gives Ok with an empty list. A present but non-array
                // value, including JSON null, throws and becomes "Błąd sieci".
                val tablica = root["wydarzenia"]?.jsonArray ?: JsonArray(emptyList())
                // Every array element must be a JSON object. One non-object element fails the
                // whole call, never just that entry.
                Wynik.Ok(tablica.map { Wydarzenie.zJson(it.jsonObject) })
            }
        } catch (e: Exception) {
            // Every exception, whether I/O, parse or mapping, collapses to the same text, and the
            // original message is discarded.
            Wynik.Blad("Błąd sieci")
        }
    }

    /**
     * Runs on Dispatchers.IO. The return@withContext labels end the block with a result rather
     * than leaving the function directly.
     */
    suspend fun pobierzStatystyki(c: Context): Wynik<Statystyki> = withContext(Dispatchers.IO) {
        // Returns Blad("Niezalogowany") before any request when no token is stored.
        val token = Sesja.cookie(c) ?: return@withContext Wynik.Blad("Niezalogowany")
        val req = Request.Builder()
            .url("${Sesja.BASE}/api/statystyki")
            .header("Cookie", "zadania_sesja=$token")
            .build()
        // Parse and mapping failures are caught together with network failures.
        try {
            klient.newCall(req).execute().use { resp ->
                if (!resp.isSuccessful) return@withContext Wynik.Blad("HTTP ${resp.code}")
                // A non-object root throws and is reported through the exception message below.
                val root = json.parseToJsonElement(resp.body!!.string()).jsonObject
                // Each counter reads the primitive's text and parses it with toIntOrNull, so 3 and
                // "3" both give 3. A missing key, JSON null (text "null") or 2.5 gives 0. An array
                // or object in a counter field throws and fails the whole call.
                Wynik.Ok(Statystyki(
                    dzisZrobione = root["dzis_zrobione"]?.jsonPrimitive?.content?.toIntOrNull() ?: 0,
                    tydzienZrobione = root["tydzien_zrobione"]?.jsonPrimitive?.content?.toIntOrNull() ?: 0,
                    miesiacZrobione = root["miesiac_zrobione"]?.jsonPrimitive?.content?.toIntOrNull() ?: 0,
                    aktywne = root["aktywne"]?.jsonPrimitive?.content?.toIntOrNull() ?: 0,
                    zalegle = root["zalegle"]?.jsonPrimitive?.content?.toIntOrNull() ?: 0,
                    streak = root["streak"]?.jsonPrimitive?.content?.toIntOrNull() ?: 0,
                    kategorie = root["kategorie"]?.jsonArray?.map {
                        // Each category must be a JSON object, or the whole statistics call fails.
                        val k = it.jsonObject
                        // kolor filters JsonNull, so an explicit null becomes a Kotlin null. nazwa
                        // is not filtered, so a JSON null name becomes the text "null", and a
                        // missing one becomes "". A missing or non-numeric liczba becomes 0.
                        KategoriaStats(
                            nazwa = k["nazwa"]?.jsonPrimitive?.content ?: "",
                            kolor = k["kolor"]?.jsonPrimitive?.takeIf { it !is JsonNull }?.content,
                            liczba = k["liczba"]?.jsonPrimitive?.content?.toIntOrNull() ?: 0,
                        )
                    } ?: emptyList(),
                ))
            }
        } catch (e: Exception) {
            // The exception's own message is passed on. Only a message-less exception falls back
            // to "Błąd sieci".
            Wynik.Blad(e.message ?: "Błąd sieci")
        }
    }

    /**
     * Marks several events done in one request, with no response body to read. Like
     * pobierzListeWydarzen, it runs on the caller's dispatcher.
     */
    suspend fun oznaczZrobioneBatch(c: Context, ids: List<Int>): Wynik<Unit> {
        // Returns Blad("Niezalogowany") without sending anything when no token is stored.
        val token = Sesja.cookie(c) ?: return Wynik.Blad("Niezalogowany")
        // ids [4, 7] are serialized as {"ids":[4,7]}. An empty list is still sent, as {"ids":[]}.
        val body = JsonObject(mapOf("ids" to JsonArray(ids.map { JsonPrimitive(it) })))
            .toString().toRequestBody("application/json".toMediaType())
        // The JSON body goes to the batch endpoint with POST.
        val req = Request.Builder()
            .url("${Sesja.BASE}/api/wydarzenia/zrobione-batch")
            .post(body)
            .header("Cookie", "${Sesja.COOKIE_NAME}=$token")
            .build()
        return try {
            // Only the status matters. The response body is closed unread, and any 2xx status
            // counts as success.
            klient.newCall(req).execute().use { resp ->
                if (resp.isSuccessful) Wynik.Ok(Unit) else Wynik.Blad("HTTP ${resp.code}")
            }
        } catch (e: Exception) {
            // Connection and I/O failures all report the same "Błąd sieci" text.
            Wynik.Blad("Błąd sieci")
        }
    }

    /**
     * Loads one event's full details, taking the server's error text when it provides one.
     */
    suspend fun pobierzSzczegoly(c: Context, id: Int): Wynik<WydarzenieDetale> = withContext(Dispatchers.IO) {
        // Returns Blad("Niezalogowany") without a request when no token is stored.
        val token = Sesja.cookie(c) ?: return@withContext Wynik.Blad("Niezalogowany")
        val req = Request.Builder()
            .url("${Sesja.BASE}/api/wydarzenia/$id")
            .header("Cookie", "zadania_sesja=$token")
            .build()
        // Every exception below, including a JSON parse failure, is caught and reported by its
        // message.
        try {
            klient.newCall(req).execute().use { resp ->
                val body = resp.body?.string() ?: return@withContext Wynik.Blad("Brak odpowiedzi")
                // The body is parsed before the status is checked, so a non-JSON error page
                // throws. The result then carries the parser's message rather than the HTTP code.
                // This line uses the default Json instance, which for parseToJsonElement behaves
                // the same as json.
                val root = Json.parseToJsonElement(body).jsonObject
                // For a failed status, the server's "blad" field wins over the generic code.
                if (!resp.isSuccessful) {
                    // A 404 with {"blad":"Nie znaleziono"} gives Blad("Nie znaleziono"). A 404
                    // without that field gives Blad("HTTP 404").
                    return@withContext Wynik.Blad(root["blad"]?.jsonPrimitive?.content ?: "HTTP ${resp.code}")
                }
                // A missing "wydarzenie" gives "Brak danych". A JSON null there makes jsonObject
                // throw, and that is reported through the catch instead.
                val w = root["wydarzenie"]?.jsonObject
                    ?: return@withContext Wynik.Blad("Brak danych")
                Wynik.Ok(WydarzenieDetale.zJson(w))
            }
        } catch (e: Exception) {
            // The exception message is passed on, with "Błąd sieci" only when it has none.
            Wynik.Blad(e.message ?: "Błąd sieci")
        }
    }

    /**
     * Sends a partial update as a PUT of the given fields and returns the event as the server
     * stores it afterwards.
     */
    suspend fun aktualizujWydarzenie(c: Context, id: Int, token_: String, pola: Map<String, Any>): Wynik<WydarzenieDetale> {
        // Returns Blad("Niezalogowany") before building the body when no token is stored.
        val token = Sesja.cookie(c) ?: return Wynik.Blad("Niezalogowany")
        // Only String, Int and Boolean values keep their value. Any other type, such as Long or
        // Double, is sent as JSON null. Example: mapOf("tytul" to "A", "priorytet" to 2, "waga" to
        // 1.5) becomes {"tytul":"A","priorytet":2,"waga":null}.
        val body = pola.mapValues { (_, v) ->
            when (v) {
                is String -> JsonPrimitive(v)
                is Int -> JsonPrimitive(v)
                is Boolean -> JsonPrimitive(v)
                else -> JsonNull
            }
        }.let { JsonObject(it) }.toString()
            .toRequestBody("application/json".toMediaType())
        // The body goes to the event's own path with PUT.
        val req = Request.Builder()
            .url("${Sesja.BASE}/api/wydarzenia/$id")
            .put(body)
            .header("Cookie", "${Sesja.COOKIE_NAME}=$token")
            .build()
        // Failures anywhere in the call are reported by exception message.
        return try {
            klient.newCall(req).execute().use { resp ->
                val resBody = resp.body?.string() ?: return Wynik.Blad("Brak odpowiedzi")
                // The body is parsed before the status check so the server's "blad" text can be
                // used for errors. A non-JSON error body ends in the catch instead.
                val root = json.parseToJsonElement(resBody).jsonObject
                // On a non-2xx status, the server's "blad" text is returned, falling back to the
                // status code.
                if (!resp.isSuccessful) {
                    return Wynik.Blad(root["blad"]?.jsonPrimitive?.content ?: "HTTP ${resp.code}")
                }
                // The safe cast turns a missing, null or non-object "wydarzenie" into "Brak
                // danych" without throwing.
                val w = root["wydarzenie"] as? JsonObject
                    ?: return Wynik.Blad("Brak danych")
                // Only a 2xx response whose "wydarzenie" is an object reaches this point.
                Wynik.Ok(WydarzenieDetale.zJson(w))
            }
        } catch (e: Exception) {
            // The exception message is returned, or "Błąd sieci" when it has none.
            Wynik.Blad(e.message ?: "Błąd sieci")
        }
    }

    /**
     * Lists the people an event is shared with. Apart from the missing-token case, every failure
     * yields Ok with an empty list, so an error looks the same as an event shared with nobody.
     */
    suspend fun pobierzUdostepnienia(c: Context, id: Int): Wynik<List<UdostepnionaOsoba>> = withContext(Dispatchers.IO) {
        // A missing token is the only case that returns Blad.
        val token = Sesja.cookie(c) ?: return@withContext Wynik.Blad("Niezalogowany")
        // The cookie name is a literal here, as in pobierzStatystyki.
        val req = Request.Builder()
            .url("${Sesja.BASE}/api/wydarzenia/$id/udostepnienia")
            .header("Cookie", "zadania_sesja=$token")
            .build()
        // Every exception is swallowed into an empty list below.
        try {
            // use closes the response on each early return inside the block.
            klient.newCall(req).execute().use { resp ->
                val body = resp.body?.string() ?: return@withContext Wynik.Ok(emptyList())
                // A non-2xx status is also treated as no shares.
                if (!resp.isSuccessful) return@withContext Wynik.Ok(emptyList())
                // The body is parsed only after a successful status, so an error page never
                // reaches the parser.
                val root = json.parseToJsonElement(body).jsonObject
                // A missing "udostepniono" key means no shares. A JSON null value there makes
                // jsonArray throw and also ends as an empty list.
                val arr = root["udostepniono"]?.jsonArray ?: return@withContext Wynik.Ok(emptyList())
                // Each element must be a JSON object. One malformed entry drops the whole list
                // through the catch.
                Wynik.Ok(arr.map {
                    // Each entry is read as an object before its fields are taken.
                    val o = it.jsonObject
                    // A missing or non-numeric uzytkownik_id becomes 0 and a missing login becomes
                    // "". imie filters JsonNull, so a JSON null name becomes a Kotlin null rather
                    // than the text "null".
                    UdostepnionaOsoba(
                        uzytkownikId = o["uzytkownik_id"]?.jsonPrimitive?.content?.toIntOrNull() ?: 0,
                        login = o["login"]?.jsonPrimitive?.content ?: "",
                        imie = o["imie"]?.jsonPrimitive?.takeIf { it !is JsonNull }?.content,
                    )
                })
            }
        } catch (e: Exception) {
            // Network, parse and mapping failures all end here as an empty list.
            Wynik.Ok(emptyList())
        }
    }
}
