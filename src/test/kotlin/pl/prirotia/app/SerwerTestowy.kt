/*
 * A JUnit rule plus shared helpers for all the Robolectric tests here. For each test, before()
 * starts the Python server script with fresh data as a child process, reads the port it chose, and
 * publishes the address in planer.api. after() destroys the activities still alive, waits until
 * their coroutines have ended, runs the main looper's remaining tasks, then stops the process and
 * clears the property. czekaj, zaloguj, teksty and widac are the waiting, login and screen-reading
 * tools the test classes share.
 */
package pl.prirotia.app

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import androidx.test.platform.app.InstrumentationRegistry
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * Test helper: starts the stand-in server from stubs/ (fresh state from stubs/dane.json) for one test
 * and points Sesja.BASE at it through the planer.api property.
 */
class SerwerTestowy : ExternalResource() {
    private lateinit var proces: Process
    /**
     * Stays 0 until before() reads the real port.
     */
    var port = 0
    val adres get() = "http://127.0.0.1:$port"

    override fun before() {
        // Port 0 lets the operating system pick a free port. Server stderr is discarded so it
        // cannot fill a pipe.
        proces = ProcessBuilder("python3", "stubs/serwer.py", "--port", "0", "--dane", "stubs/dane.json")
            .redirectError(ProcessBuilder.Redirect.DISCARD).start()
        val wejscie = proces.inputStream.bufferedReader()
        // The script's first stdout line is expected to be "PORT <n>"; a different first line
        // makes toInt throw and the test fails at setup.
        port = wejscie.readLine().removePrefix("PORT").trim().toInt()
        // The rest of stdout is drained on a daemon thread so a full pipe buffer never blocks the
        // server, and the thread never keeps the JVM alive.
        Thread { wejscie.forEachLine { } }.apply { isDaemon = true }.start()
        System.setProperty("planer.api", adres)
    }

    override fun after() {
        // The screens the test opened end with it: the test waits until their work (lifecycleScope) has
        // stopped, then runs out on the test clock what they scheduled for later, such as a Snackbar's
        // display time. Neither a late load result nor a Snackbar still showing reaches the next test.
        val ekrany = Stage.values().filter { it != Stage.DESTROYED }
            .flatMap { ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(it) }.filterIsInstance<ComponentActivity>()
        // Destroying an activity cancels its lifecycleScope, which lets the wait below end;
        // activities already destroyed are left out so none is destroyed twice.
        ekrany.forEach { InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(it) }
        czekaj { ekrany.all { it.lifecycleScope.coroutineContext.job.children.none() } }
        shadowOf(Looper.getMainLooper()).runToEndOfTasks()
        proces.destroy()
        // Cleared so code that runs later without this rule does not reach a server that is gone.
        System.clearProperty("planer.api")
    }
}

/**
 * Robolectric's application for the current test, read fresh on every access.
 */
val ctx: Context get() = RuntimeEnvironment.getApplication()

/** Runs the main looper until the condition holds (network calls finish on their own threads). */
fun czekaj(ms: Long = 10_000, warunek: () -> Boolean) {
    // The deadline uses the wall clock while the looper runs on the test clock, so a condition
    // that never holds still ends after ms milliseconds.
    val koniec = System.currentTimeMillis() + ms
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (warunek()) return
        if (System.currentTimeMillis() > koniec) throw AssertionError("warunek nie spełniony w $ms ms")
        // The pause gives network threads time to deliver results before the looper runs again.
        Thread.sleep(20)
    }
}

/** Logs in through the app's own call, which stores the session. */
fun zaloguj(login: String = "ania", haslo: String = "planer123") {
    val w = runBlocking { ApiKlient.zalogujHaslem(ctx, login, haslo) }
    // A failed login throws IllegalStateException with the returned Wynik, so setup errors show
    // the server's reason.
    check(w is Wynik.Ok) { "logowanie: $w" }
}

/** The visible texts of a view tree, in order. */
fun teksty(v: View): List<String> = when {
    !v.isShown -> emptyList()
    v is ViewGroup -> (0 until v.childCount).flatMap { teksty(v.getChildAt(it)) }
    // Typed EditText text is included because EditText is a TextView, but hints are not; blank
    // texts are dropped.
    v is TextView && v.text.isNotBlank() -> listOf(v.text.toString())
    else -> emptyList()
}

fun teksty(a: Activity): List<String> = teksty(a.window.decorView)

/**
 * Substring match, so a title is also found inside a longer row text.
 */
fun widac(a: Activity, tekst: String) = teksty(a).any { tekst in it }
