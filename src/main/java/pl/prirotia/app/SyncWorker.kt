/*
 * Replays operations queued offline against the server in a WorkManager coroutine worker. doWork
 * reads the whole queue and replays entries oldest first through wykonaj, which maps each
 * operation type to an ApiKlient call and turns its Wynik into success or an exception via
 * wynikOk. An IOException, including one raised for a lost session, ends the run with retry and
 * keeps the current and later entries queued. Any other failure drops that entry. The companion
 * schedules either a delayed one-off run or a 15-minute periodic run, both needing a connected
 * network.
 */
package pl.prirotia.app

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Wysyła zaległe operacje offline (z [KolejkaOffline]) na serwer, gdy jest sieć.
 * Uruchamiane przez WorkManager — zaplanuj() jednorazowo, a
 * zaplanujCyklicznie() co 15 minut.
 */
class SyncWorker(appContext: Context, params: WorkerParameters) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        val ops = KolejkaOffline.pobierz(applicationContext)
        if (ops.isEmpty()) return@withContext Result.success()
        // Without a session nothing is sent and the queue stays intact; retry lets WorkManager run
        // this again later with backoff.
        if (!Sesja.czyZalogowany(applicationContext)) return@withContext Result.retry()

        // Ascending czas order replays operations as they were recorded, so an add recorded before
        // an edit reaches the server first.
        for (op in ops.sortedBy { it.czas }) {
            try {
                wykonaj(op)
            } catch (e: IOException) {
                // Returning here keeps this operation and every later one queued for the retried
                // run.
                return@withContext Result.retry()
            } catch (e: CancellationException) {
                // A cancelled run leaves the rest of the queue for the next one.
                throw e
            } catch (e: Exception) {
                // nieprzejściowy błąd serwera / operacji — porzucamy ją
            }
            // Reached after success or after a non-IO error other than cancellation, so a rejected
            // operation is never sent again.
            KolejkaOffline.usun(applicationContext, op.id)
        }
        Result.success()
    }

    private suspend fun wykonaj(op: OperacjaOffline) {
        // A missing required key throws JSONException, which doWork treats like a rejection and
        // removes the entry.
        val p = JSONObject(op.parametry)
        val ok = when (op.typ) {
            "snooze" -> {
                // Parsed in the device's default time zone; Locale.US keeps digit parsing
                // independent of the user's locale.
                val cal = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                    .parse(p.getString("do_iso"))?.time
                // A target more than 30 minutes in the past returns without calling the server, so
                // the entry counts as done and is removed. Example: target 10:00, now 10:31,
                // skipped.
                if (cal == null || System.currentTimeMillis() > cal + 30 * 60_000L) return
                val c = Calendar.getInstance().apply { timeInMillis = cal }
                wynikOk(applicationContext,
                    ApiKlient.snoozujDo(applicationContext, p.getInt("id"), c))
            }
            "usun" -> wynikOk(applicationContext, ApiKlient.usun(applicationContext, p.getInt("id")))
            "oznaczZrobione" -> wynikOk(applicationContext,
                ApiKlient.oznaczZrobione(applicationContext, p.getInt("id")))
            "termin" -> wynikOk(applicationContext,
                ApiKlient.ustawTermin(applicationContext, p.getInt("id"),
                    p.getString("data"),
                    p.optString("godzina").takeIf { it.isNotEmpty() }))
            "dodaj" -> wynikOk(applicationContext,
                ApiKlient.dodajZTekstu(applicationContext, p.getString("tekst"),
                    p.optString("widocznosc", "prywatne")))
            "dodajBezTerminuPrzypomnienie" -> {
                val dodane = ApiKlient.dodajBezTerminu(applicationContext,
                    p.getString("tytul"), p.optString("widocznosc", "prywatne"))
                when (dodane) {
                    is Wynik.Ok -> {
                        val id = dodane.dane
                        // A non-positive id counts as failure, so no reminder is attached and the
                        // operation is treated as rejected.
                        if (id > 0) {
                            wynikOk(applicationContext,
                                ApiKlient.dodajPrzypomnienieAbsolutne(applicationContext, id,
                                    p.getString("data_alarmu"), p.getString("godzina_alarmu")))
                        } else false
                    }
                    is Wynik.Blad -> wynikOk(applicationContext, dodane)
                }
            }
            "edytuj" -> wynikOk(applicationContext,
                ApiKlient.edytuj(applicationContext, p.getInt("id"),
                    p.getString("tytul"),
                    p.optString("data_start").takeIf { it.isNotEmpty() },
                    p.optString("godzina_start").takeIf { it.isNotEmpty() },
                    p.optInt("typ_powtarzalnosci_id", 1),
                    if (p.isNull("powtarzalnosc_konfig")) null else p.get("powtarzalnosc_konfig").toString()))
            "dodajTermin" -> wynikOk(applicationContext,
                ApiKlient.dodajStrukturalnie(applicationContext,
                    p.getString("tytul"), p.getString("data_start"),
                    p.optString("godzina_start").takeIf { it.isNotEmpty() },
                    p.optString("widocznosc", "prywatne")))
            else -> true
        }
        // With the session gone the failure becomes IOException, so doWork retries; otherwise the
        // plain Exception makes doWork drop the operation.
        if (!ok) {
            if (!Sesja.czyZalogowany(applicationContext)) throw IOException("Brak sesji")
            throw Exception("Serwer odrzuci\u0142 operacj\u0119 ${op.typ}")
        }
    }

    private fun <T> wynikOk(c: Context, w: Wynik<T>): Boolean = when (w) {
        is Wynik.Ok -> true
        is Wynik.Blad -> {
            // A not-logged-in or 401 error clears the stored session and raises IOException, so
            // the run retries and keeps this entry; other errors just yield false.
            if (w.wiadomosc.equals("Niezalogowany", ignoreCase = true) || w.wiadomosc.contains("401")) {
                Sesja.wyczysc(c); throw IOException("Brak sesji")
            }
            false
        }
    }

    companion object {
        fun zaplanuj(c: Context) {
            val req = OneTimeWorkRequestBuilder<SyncWorker>()
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .setInitialDelay(3, TimeUnit.SECONDS)
                .build()
            // REPLACE cancels a pending one-off run and restarts the 3-second delay, so rapid
            // repeated calls collapse into one run.
            WorkManager.getInstance(c).enqueueUniqueWork("zadania_sync", ExistingWorkPolicy.REPLACE, req)
        }

        // ~minimalne regularne ponawianie (WorkManager ogranicza do min. 15 min)
        fun zaplanujCyklicznie(c: Context) {
            val req = PeriodicWorkRequestBuilder<SyncWorker>(15, TimeUnit.MINUTES)
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build()
            // KEEP leaves an existing periodic schedule untouched, so repeated calls do not reset
            // its timer.
            WorkManager.getInstance(c).enqueueUniquePeriodicWork(
                "zadania_sync_cykl", ExistingPeriodicWorkPolicy.KEEP, req)
        }
    }
}
