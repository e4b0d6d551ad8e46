/*
 * Deletes the item identified by activity.wydarzenieId through ApiKlient. On an IOException it
 * queues an offline "usun" operation and schedules SyncWorker. Either way it then refreshes
 * widgets and closes the screen with RESULT_OK.
 */
package pl.prirotia.app

import android.widget.Toast

internal suspend fun potwierdzUsun(activity: SzczegolyActivity) {
    try { ApiKlient.usun(activity, activity.wydarzenieId) }
    catch (e: java.io.IOException) {
        // The JSON payload carries only the numeric id, such as {"id":42}.
        KolejkaOffline.dodaj(activity, OperacjaOffline(typ = "usun", parametry = """{"id":${activity.wydarzenieId}}"""))
        SyncWorker.zaplanuj(activity)
        Toast.makeText(activity, MSG_OFFLINE, Toast.LENGTH_LONG).show()
    }
    activity.odswiezWidgety()
    activity.setResult(android.app.Activity.RESULT_OK)
    activity.finish()
}
