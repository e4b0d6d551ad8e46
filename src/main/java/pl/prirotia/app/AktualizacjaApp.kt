package pl.prirotia.app

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.IntentFilter
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.google.android.material.snackbar.Snackbar

import kotlinx.coroutines.launch

/**
 * The version link at the bottom of Login, Main and Chat. A tap asks the server for the newest
 * version and, when it is newer than this build, downloads the APK with DownloadManager; the
 * installer opens from AktualizacjaReceiver (DownloadCompleteReceiver in Chat) once the download
 * completes.
 */
object AktualizacjaApp {

    fun skonfigurujLink(activity: Activity, btnWersja: TextView, root: View) {
        btnWersja.text = "v${BuildConfig.VERSION_NAME}"
        btnWersja.setOnClickListener {
            val owner = activity as? LifecycleOwner ?: return@setOnClickListener
            owner.lifecycleScope.launch {
                // Brak sieci albo zła odpowiedź serwera kończy się komunikatem, nie awarią.
                val wynik = try {
                    ApiKlient.sprawdzWersje()
                } catch (e: Exception) {
                    Wynik.Blad<WersjaInfo>("Błąd sieci")
                }
                when (wynik) {
                    is Wynik.Ok -> {
                        if (wynik.dane.versionCode > BuildConfig.VERSION_CODE) {
                            pobierz(activity, wynik.dane)
                            pokaz(root, "Pobieram wersję ${wynik.dane.versionName}…")
                        } else {
                            pokaz(root, "Masz najnowszą wersję")
                        }
                    }
                    is Wynik.Blad -> pokaz(root, "Błąd: ${wynik.wiadomosc}")
                }
            }
        }
    }

    private fun pobierz(activity: Activity, info: WersjaInfo) {
        val dm = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val nazwa = activity.getString(R.string.update_apk_filename)
        // DownloadManager nie nadpisuje plików, tylko dopisuje "-1", więc stary APK idzie pierwszy.
        java.io.File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), nazwa).delete()
        val zadanie = DownloadManager.Request(Uri.parse(Sesja.BASE + info.url))
            .setTitle("${activity.getString(R.string.update_nazwa)} ${info.versionName}")
            .setMimeType("application/vnd.android.package-archive")
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, nazwa)
        val id = dm.enqueue(zadanie)
        // The completion broadcast comes from the download provider's process, so the receiver
        // must be exported or it never fires.
        ContextCompat.registerReceiver(
            activity,
            if (activity is ChatActivity) DownloadCompleteReceiver(id, dm, activity) else AktualizacjaReceiver(id, dm, activity),
            IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
            ContextCompat.RECEIVER_EXPORTED
        )
    }

    private fun pokaz(root: View, tekst: String) {
        Snackbar.make(root, tekst, Snackbar.LENGTH_LONG).show()
    }
}
