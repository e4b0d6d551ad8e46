/*
 * Opens whatever activity the manifest names as the launcher, with the launch intent itself. It
 * then runs the main looper for a fixed time and prints the server address and every visible text
 * of the screen, so a script can show what the app would display.
 */
package pl.prirotia.app

import android.app.Activity
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The host's part of a start (run by uruchom.sh, not by `mvn test`): opens the manifest's LAUNCHER
 * activity against the server given in planer.api and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun uruchom() {
        // The !! makes the run fail at once if the manifest declares no launcher activity.
        val intent = ctx.packageManager.getLaunchIntentForPackage(ctx.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val klasa = Class.forName(intent.component!!.className) as Class<Activity>
        val ekran = Robolectric.buildActivity(klasa, intent).setup().get()
        // About one second of looper runs (50 × 20 ms) instead of a condition, since no expected
        // text is known in advance.
        repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        println("== ${klasa.simpleName} (serwer: ${Sesja.BASE}) ==")
        teksty(ekran).forEach { println(it) }
    }
}
