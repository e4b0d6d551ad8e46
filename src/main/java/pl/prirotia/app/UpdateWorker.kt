/*
 * Checks a server for a newer build of the app, downloads its APK into the cache directory, checks
 * that it is signed like the installed app, and posts a notification whose tap opens that APK with
 * the package installer. doWork drives the chain: version lookup through ApiKlient, an OkHttp
 * download from Sesja.BASE plus the returned path, then zgodnyPodpis, then
 * powiadomienieAktualizacji. zaplanujCyklicznie enqueues a unique periodic request and a unique
 * one-time request. A missing version, an HTTP error or any exception ends in retry; only a
 * signature mismatch deletes the file and ends in failure.
 */
package pl.prirotia.app

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.FileProvider
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Update worker - co 6 godzin sprawdza czy jest nowa wersja.
 * Przy bledzie (np. brak sieci) - retry.
 */
class UpdateWorker(c: Context, p: WorkerParameters) : CoroutineWorker(c, p) {

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        try {
            // A non-Ok Wynik or a null dane becomes null here, and the elvis returns retry so
            // WorkManager runs the work again later.
            val wersja = ApiKlient.sprawdzWersje().let {
                (it as? Wynik.Ok)?.dane
            } ?: return@withContext Result.retry()

            // An equal or lower server version means there is nothing to install.
            if (wersja.versionCode <= BuildConfig.VERSION_CODE) {
                return@withContext Result.success()
            }

            val apkName = applicationContext.getString(R.string.update_apk_filename)
            // The file name is the same on every run, so each download overwrites the previous APK
            // in the cache.
            val apk = java.io.File(applicationContext.cacheDir, apkName)
            val http = okhttp3.OkHttpClient()
            val req = okhttp3.Request.Builder().url(Sesja.BASE + wersja.url).build()
            http.newCall(req).execute().use { resp ->
                if (!resp.isSuccessful) return@withContext Result.retry()
                resp.body?.byteStream()?.use { inp ->
                    apk.outputStream().use { out -> inp.copyTo(out) }
                }
            }

            // The check runs before the notification, so the installer is offered only for an APK
            // that passes it.
            if (!zgodnyPodpis(apk)) {
                apk.delete()
                return@withContext Result.failure()
            }

            powiadomienieAktualizacji(apk, wersja.versionName)
            Result.success()
        } catch (_: Exception) {
            // This also catches I/O errors during the download and failures in building the
            // notification, and turns them into retry.
            Result.retry()
        }
    }

    /**
     * Returns true only when the archive's package name equals this app's and its signer set
     * equals the installed one; a null at any step returns false. Comparing sets ignores order:
     * archive {A,B} against installed {B,A} passes, but {A,B} against {A} fails. The isNotEmpty
     * check stops two empty sets from counting as a match.
     */
    private fun zgodnyPodpis(apk: java.io.File): Boolean {
        val pm = applicationContext.packageManager
        val nazwa = applicationContext.packageName
        val archiwum: Set<Signature>
        val zainstalowany: Set<Signature>
        // API 28 and later read signers through signingInfo, and older versions use the deprecated
        // signatures field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val flagi = PackageManager.GET_SIGNING_CERTIFICATES
            val info = pm.getPackageArchiveInfo(apk.path, flagi) ?: return false
            if (info.packageName != nazwa) return false
            archiwum = info.signingInfo?.apkContentsSigners?.toSet() ?: return false
            zainstalowany = pm.getPackageInfo(nazwa, flagi).signingInfo?.apkContentsSigners?.toSet() ?: return false
        } else {
            @Suppress("DEPRECATION")
            val flagi = PackageManager.GET_SIGNATURES
            val info = pm.getPackageArchiveInfo(apk.path, flagi) ?: return false
            if (info.packageName != nazwa) return false
            @Suppress("DEPRECATION")
            archiwum = info.signatures?.toSet() ?: return false
            @Suppress("DEPRECATION")
            zainstalowany = pm.getPackageInfo(nazwa, flagi).signatures?.toSet() ?: return false
        }
        return archiwum.isNotEmpty() && archiwum == zainstalowany
    }

    private fun powiadomienieAktualizacji(apk: java.io.File, wersja: String) {
        val nm = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from API 26, and the id here must match the one given to the builder
        // below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val kanal = NotificationChannel(
                "zadania_update",
                "Aktualizacje ${applicationContext.getString(R.string.update_nazwa)}",
                NotificationManager.IMPORTANCE_HIGH
            )
            nm.createNotificationChannel(kanal)
        }
        // getUriForFile throws if this authority or the cache path is not set up for a
        // FileProvider, and doWork turns that into retry.
        val uri: Uri = FileProvider.getUriForFile(applicationContext, "pl.planer.fileprovider", apk)
        val intent = android.content.Intent(android.content.Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            // NEW_TASK is needed to start an activity from a worker context, and the read grant
            // lets the installer open the content URI.
            flags = android.content.Intent.FLAG_ACTIVITY_NEW_TASK or android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION
        }
        val pi = PendingIntent.getActivity(applicationContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        val notify = NotificationCompat.Builder(applicationContext, "zadania_update")
            .setContentTitle("${applicationContext.getString(R.string.update_nazwa)} - nowa wersja $wersja")
            .setContentText("Kliknij \u017ceby zainstalowa\u0107 aktualizacj\u0119")
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setLargeIcon(BitmapFactory.decodeResource(applicationContext.resources, R.mipmap.ic_launcher))
            .setContentIntent(pi)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .build()
        // A fixed id means a later update notification replaces this one.
        nm.notify(1001, notify)
    }

    companion object {
        /**
         * Any exception is swallowed, so a failed enqueue leaves no trace.
         */
        fun zaplanujCyklicznie(c: Context) {
            try {
                // KEEP - nie resetuje jak juz jest zaplanowane. 6h okno.
                val req = PeriodicWorkRequestBuilder<UpdateWorker>(6, TimeUnit.HOURS).build()
                WorkManager.getInstance(c).enqueueUniquePeriodicWork("planer_auto_update", ExistingPeriodicWorkPolicy.KEEP, req)

                // Pierwsze sprawdzenie od razu
                val jednorazowe = OneTimeWorkRequestBuilder<UpdateWorker>().build()
                // With KEEP, the one-time check is not enqueued again while an earlier one under
                // this name is still unfinished.
                WorkManager.getInstance(c).enqueueUniqueWork("planer_auto_update_teraz", androidx.work.ExistingWorkPolicy.KEEP, jednorazowe)
            } catch (_: Exception) {}
        }
    }
}
