/*
 * Tests background work. UpdateWorker is run directly through TestListenableWorkerBuilder to check
 * for a new version, download it and verify its signature. ZadaniaFirebaseService is tested on two
 * paths: turning data messages into notifications, and sending new tokens to the server.
 * Notifications are read from the shadow NotificationManager, and the download is expected at
 * planer-update.apk in the cache directory. The update test runs its own Python server process on
 * a temporary data file and learns its port from the process's first output line.
 */
package pl.prirotia.app

import android.app.Notification
import android.app.NotificationManager
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.os.Looper
import com.google.firebase.messaging.RemoteMessage
import com.sun.net.httpserver.HttpServer
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TloTest {
    @get:Rule val serwer = SerwerTestowy()
    @get:Rule val tmp = TemporaryFolder()

    /**
     * A getter, so each read sees the notifications posted since the last one.
     */
    private val powiadomienia get() = shadowOf(ctx.getSystemService(NotificationManager::class.java)).allNotifications
    private val apk get() = File(ctx.cacheDir, "planer-update.apk")

    /**
     * doWork runs the worker at once, bypassing scheduling, and returns its Result for comparison.
     */
    private fun sprawdzAktualizacje() = runBlocking { TestListenableWorkerBuilder.from(ctx, UpdateWorker::class.java).build().doWork() }

    @Test
    fun `nowsza wersja zostaje pobrana, plik bez podpisu odrzucony, podpisany zgloszony`() {
        // The stand-in server with its data file announcing version 111 and a placeholder APK beside it.
        val katalog = tmp.newFolder()
        val dane = File(katalog, "dane.json")
        // The seed data is copied with the version code raised from 110 to 111 and the version
        // name to match, so the check finds a newer version.
        dane.writeText(File("stubs/dane.json").readText().replace("\"versionCode\": 110", "\"versionCode\": 111").replace("0.1.110", "0.1.111"))
        File(katalog, "planer.apk").writeBytes(ByteArray(64) { it.toByte() })
        // Port 0 lets the server take any free port; its error output is discarded.
        val proces = ProcessBuilder("python3", "stubs/serwer.py", "--port", "0", "--dane", dane.path)
            .redirectError(ProcessBuilder.Redirect.DISCARD).start()
        try {
            // The first line of output reads "PORT <number>", so "PORT 41234" gives "41234".
            val port = proces.inputStream.bufferedReader().readLine().removePrefix("PORT").trim()
            System.setProperty("planer.api", "http://127.0.0.1:$port")
            assertEquals(111, (runBlocking { ApiKlient.sprawdzWersje() } as Wynik.Ok).dane.versionCode)

            // Signature check refuses the unsigned file: no retry, the file is removed, nothing is shown.
            assertEquals(ListenableWorker.Result.failure(), sprawdzAktualizacje())
            assertFalse(apk.exists())
            assertTrue(powiadomienia.isEmpty())

            // The host's package manager sees the download signed like the installed app.
            val podpis = { SigningInfo().also { shadowOf(it).setSignatures(arrayOf(Signature("0a0b"))) } }
            // The installed package's signing info is set first.
            shadowOf(ctx.packageManager).getInternalMutablePackageInfo(ctx.packageName).signingInfo = podpis()
            // Then the archive at the download path reports the same package name and signature.
            shadowOf(ctx.packageManager).setPackageArchiveInfo(apk.path,
                PackageInfo().apply { packageName = ctx.packageName; signingInfo = podpis() })
            assertEquals(ListenableWorker.Result.success(), sprawdzAktualizacje())
            assertTrue(apk.exists())
            // Exactly one notification appears, titled with the new version name.
            assertEquals("Planer - nowa wersja 0.1.111", powiadomienia.single().extras.getString(Notification.EXTRA_TITLE))
        } finally {
            // In finally, so the server process is ended even when an assertion fails.
            proces.destroy()
        }
    }

    @Test
    fun `bez nowszej wersji nic nie pobiera, bez serwera ponawia`() {
        // The rule's default server announces nothing newer, so the worker succeeds without
        // downloading.
        assertEquals(ListenableWorker.Result.success(), sprawdzAktualizacje())
        assertFalse(apk.exists())
        System.setProperty("planer.api", "http://127.0.0.1:1")
        // An unreachable server yields retry rather than failure.
        assertEquals(ListenableWorker.Result.retry(), sprawdzAktualizacje())
        assertTrue(powiadomienia.isEmpty())
    }

    @Test
    fun `push pokazuje powiadomienie, ktore otwiera czat lub ustawienia`() {
        val usluga = Robolectric.setupService(ZadaniaFirebaseService::class.java)
        // The data keys map to the notification's title, its text and the "pokoj_slug" extra of
        // the MainActivity intent.
        usluga.onMessageReceived(RemoteMessage.Builder("x").addData("tytul", "Nowa wiadomość")
            .addData("tresc", "Ania: hej").addData("chat_pokoj", "ogolny").build())
        val n = powiadomienia.single()
        assertEquals("Nowa wiadomość", n.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Ania: hej", n.extras.getString(Notification.EXTRA_TEXT))
        val czat = shadowOf(n.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, czat.component?.className)
        assertEquals("ogolny", czat.getStringExtra("pokoj_slug"))
        // A later push for another room leaves the earlier notification opening its own room.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The second push carries no title and names another room.
        usluga.onMessageReceived(RemoteMessage.Builder("x").addData("tresc", "Tomek: cześć").addData("chat_pokoj", "dom").build())
        assertEquals("ogolny", shadowOf(n.contentIntent).savedIntent.getStringExtra("pokoj_slug"))
        assertEquals("dom", shadowOf(powiadomienia.first { it.extras.getString(Notification.EXTRA_TEXT) == "Tomek: cześć" }.contentIntent)
            .savedIntent.getStringExtra("pokoj_slug"))

        // A push with only "typ" set to invitation falls back to the title "Planer" and the text
        // "Przypomnienie", and opens settings without a room.
        usluga.onMessageReceived(RemoteMessage.Builder("x").addData("typ", "zaproszenie").build())
        val ostatnie = powiadomienia.first { it.extras.getString(Notification.EXTRA_TEXT) == "Przypomnienie" }
        assertEquals("Planer", ostatnie.extras.getString(Notification.EXTRA_TITLE))
        val zaproszenie = shadowOf(ostatnie.contentIntent).savedIntent
        assertEquals(UstawieniaActivity::class.java.name, zaproszenie.component?.className)
        assertNull(zaproszenie.getStringExtra("pokoj_slug"))
    }

    @Test
    fun `nowy token trafia na serwer tylko z sesja`() {
        // Each request the listener receives is stored as one line: method, URI, Cookie header and
        // body.
        val odebrane = LinkedBlockingQueue<String>()
        // Port 0 picks a free port; backlog 0 uses the system default.
        val nasluch = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        nasluch.createContext("/") { r ->
            odebrane.add("${r.requestMethod} ${r.requestURI} ${r.requestHeaders.getFirst("Cookie")} ${r.requestBody.readBytes().decodeToString()}")
            // A length of -1 sends the 200 with no body.
            r.sendResponseHeaders(200, -1)
            r.close()
        }
        nasluch.start()
        try {
            val usluga = Robolectric.setupService(ZadaniaFirebaseService::class.java)
            System.setProperty("planer.api", "http://127.0.0.1:${nasluch.address.port}")
            // This token comes without a session; the later checks show it produced no request.
            usluga.onNewToken("bez-sesji")
            System.setProperty("planer.api", serwer.adres)
            // The login goes through the rule's server, after which the property points back to
            // the listener.
            zaloguj()
            System.setProperty("planer.api", "http://127.0.0.1:${nasluch.address.port}")
            usluga.onNewToken("tok-123")

            val zadanie = odebrane.poll(10, TimeUnit.SECONDS)
            // The first request received must be the session's POST carrying the cookie, so the
            // token sent without a session was dropped.
            assertTrue(zadanie, zadanie.startsWith("POST /api/urzadzenia zadania_sesja=${Sesja.cookie(ctx)} "))
            assertTrue(zadanie, "\"fcm_token\":\"tok-123\"" in zadanie && "\"system\":\"android_planer\"" in zadanie)
            // No second request within 200 ms, so the token was sent once.
            assertNull(odebrane.poll(200, TimeUnit.MILLISECONDS))
        } finally {
            // A delay of 0 stops the listener at once.
            nasluch.stop(0)
        }
    }
}
