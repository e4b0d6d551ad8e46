/*
 * Robolectric tests for LoginActivity, the version link and ProfilActivity, all run against the
 * SerwerTestowy rule. Views are reached by binding the content view's root, so no activity's own
 * binding is needed. Login tests check toasts, the started activity and the stored session. One
 * version test starts a separate stub server whose data reports a newer version and points the app
 * at it. Profile tests wait for the profile to load before editing fields and then read the saved
 * values back through ApiKlient.
 */
package pl.prirotia.app

import android.app.DownloadManager
import android.content.Context
import android.app.Activity
import android.view.ViewGroup
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import org.json.JSONObject
import pl.prirotia.app.databinding.ActivityLoginBinding
import pl.prirotia.app.databinding.ActivityProfilBinding

@RunWith(RobolectricTestRunner::class)
class LoginProfilTest {
    /**
     * Server rule answering login, profile and version requests.
     */
    @get:Rule val serwer = SerwerTestowy()

    /**
     * The content view's first child is the layout root set by setContentView, so bind() attaches
     * to the live views.
     */
    private fun korzen(a: Activity) = a.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
    private fun login() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    private fun LoginActivity.b() = ActivityLoginBinding.bind(korzen(this))
    /**
     * The latest toast text is compared as a String.
     */
    private fun toast(t: String) = czekaj { ShadowToast.getTextOfLatestToast()?.toString() == t }

    @Test
    fun `logowanie haslem otwiera MainActivity`() {
        val a = login()
        a.b().eLogin.setText("ania")
        a.b().eHaslo.setText("planer123")
        a.b().btnZaloguj.performClick()
        // Login finishes asynchronously, so the test waits until an activity has been started.
        czekaj { shadowOf(a).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertTrue(a.isFinishing)
        // A successful login stores the login in the session.
        assertEquals("ania", Sesja.login(ctx))
    }

    @Test
    fun `puste pola i zle haslo odrzucone`() {
        val a = login()
        a.b().btnZaloguj.performClick()
        // Empty fields are refused before any request.
        assertEquals("Uzupełnij login i hasło", ShadowToast.getTextOfLatestToast())
        a.b().btnLink.performClick()
        // A login link needs an email typed into the login field.
        assertEquals("Wpisz email w pole loginu", ShadowToast.getTextOfLatestToast())
        a.b().eLogin.setText("ania")
        a.b().eHaslo.setText("zle")
        a.b().btnZaloguj.performClick()
        toast("Nieprawidłowy login lub hasło")
        // After a failed login the button is enabled again, and no session or activity follows.
        assertTrue(a.b().btnZaloguj.isEnabled)
        assertNull(shadowOf(a).nextStartedActivity)
        assertFalse(Sesja.czyZalogowany(ctx))
    }

    @Test
    fun `prosba o link logowania`() {
        val a = login()
        a.b().eLogin.setText("ania@example.com")
        a.b().btnLink.performClick()
        toast("Sprawdź skrzynkę — link wysłany")
    }

    @Test
    fun `z sesja od razu MainActivity`() {
        zaloguj()
        val a = login()
        // With a stored session the login screen goes straight on and finishes.
        assertEquals(MainActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertTrue(a.isFinishing)
    }

    /**
     * The DownloadManager shadow counts enqueued requests.
     */
    private fun dm() = shadowOf(ctx.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)

    @Test
    fun `link wersji bez nowszej wersji`() {
        val a = login()
        assertEquals("v0.1.110", a.b().btnWersja.text)
        a.b().btnWersja.performClick()
        czekaj { widac(a, "Masz najnowszą wersję") }
        // When the version is current, nothing gets downloaded.
        assertEquals(0, dm().requestCount)
    }

    @Test
    fun `link wersji pobiera nowsza wersje`() {
        val dane = File.createTempFile("dane", ".json").apply { deleteOnExit() }
        // Copies the stub data with versionCode 111, so the server reports a newer version.
        dane.writeText(JSONObject(File("stubs/dane.json").readText()).apply {
            getJSONObject("wersja").put("versionCode", 111).put("versionName", "0.1.111")
        }.toString())
        // Port 0 lets the system choose a free port; stderr is dropped so it cannot fill up and
        // block the process.
        val p = ProcessBuilder("python3", "stubs/serwer.py", "--port", "0", "--dane", dane.path)
            .redirectError(ProcessBuilder.Redirect.DISCARD).start()
        try {
            // The stub prints its port on the first line, after "PORT"; that address becomes the
            // API base.
            System.setProperty("planer.api", "http://127.0.0.1:" + p.inputStream.bufferedReader().readLine().removePrefix("PORT").trim())
            val a = login()
            a.b().btnWersja.performClick()
            czekaj { widac(a, "Pobieram wersję 0.1.111") }
            assertEquals(1, dm().requestCount)
            // The download comes from the base address under /pobierz/planer.apk.
            assertEquals("${Sesja.BASE}/pobierz/planer.apk", shadowOf(dm().getRequest(0)).uri.toString())
        } finally {
            // Stops the stub server even if an assertion failed.
            p.destroy()
        }
    }

    private fun profil(): ActivityProfilBinding {
        zaloguj()
        val a = Robolectric.buildActivity(ProfilActivity::class.java).setup().get()
        val b = ActivityProfilBinding.bind(korzen(a))
        // The save button is enabled once the profile has loaded.
        czekaj { b.btnZapisz.isEnabled }
        return b
    }

    @Test
    fun `profil pokazuje i zapisuje imie i email`() {
        val b = profil()
        assertEquals("Ania", b.eImie.text.toString())
        assertEquals("ania@example.com", b.eEmail.text.toString())
        b.eImie.setText("Anna")
        b.eEmail.setText("anna@example.com")
        b.btnZapisz.performClick()
        toast("Zapisano profil")
        val p = (runBlocking { ApiKlient.pobierzProfil(ctx) } as Wynik.Ok).dane
        assertEquals("Anna", p["imie"])
        assertEquals("anna@example.com", p["email"])
    }

    @Test
    fun `profil odrzuca pusty i zly email`() {
        val b = profil()
        b.eEmail.setText("")
        b.btnZapisz.performClick()
        // An empty email is refused on the device, so the message appears at once.
        assertEquals("Wpisz adres e-mail", b.komunikat.text.toString())
        b.eEmail.setText("zly")
        b.btnZapisz.performClick()
        // A malformed email reaches the server, which refuses it.
        czekaj { b.komunikat.text.toString() == "Błąd: Nieprawidłowy adres e-mail" }
        // The refused email leaves the stored one unchanged.
        assertEquals("ania@example.com", (runBlocking { ApiKlient.pobierzProfil(ctx) } as Wynik.Ok).dane["email"])
    }
}
