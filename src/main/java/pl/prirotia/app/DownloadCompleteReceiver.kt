/*
 * Waits for the download-finished broadcast. When its id equals the one given at construction, it
 * opens the downloaded file with an install view intent and then unregisters itself from the
 * activity.
 */
package pl.prirotia.app

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

// Odbiera zakonczenie pobierania i od razu otwiera plik do instalacji.
class DownloadCompleteReceiver(
    private val downloadId: Long,
    private val downloadManager: DownloadManager,
    private val chatActivity: ChatActivity
) : BroadcastReceiver() {
    // Sprawdza ze sygnal dotyczy naszego pobierania, otwiera pobrany plik i wyrejestrowuje odbiornik.
    override fun onReceive(context: Context?, intent: Intent?) {
        // A missing intent gives null, which never equals the Long id, so that broadcast is
        // ignored.
        val idPobrania = intent?.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
        if (idPobrania == downloadId) {
            // If the manager has no URI for the file, the receiver returns early and stays
            // registered.
            val uriPlikuPobrania = downloadManager.getUriForDownloadedFile(downloadId) ?: return
            val intentInstalacji = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(uriPlikuPobrania, "application/vnd.android.package-archive")
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
            }
            chatActivity.startActivity(intentInstalacji)
            chatActivity.unregisterReceiver(this)
        }
    }
}
