/*
 * Waits for a download-complete broadcast for one download id. It then opens the downloaded APK
 * with a package-installer view intent and unregisters itself from the activity that registered
 * it.
 */
package pl.prirotia.app

import android.app.Activity
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class AktualizacjaReceiver(
    private val downloadId: Long,
    private val dm: DownloadManager,
    private val activity: Activity,
) : BroadcastReceiver() {
    override fun onReceive(ctx: Context, intent: Intent?) {
        val id = intent?.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L) ?: return
        // Completions of other downloads are ignored, and the receiver stays registered for them.
        if (id != downloadId) return
        // A failed download (null URI) also unregisters the receiver before returning.
        val uri = dm.getUriForDownloadedFile(downloadId) ?: return activity.unregisterReceiver(this)
        activity.startActivity(
            Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        )
        activity.unregisterReceiver(this)
    }
}
