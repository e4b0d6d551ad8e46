/*
 * Receives Firebase push messages, shows each one as a high-priority notification that opens an
 * activity, and sends refreshed FCM tokens to the server. onMessageReceived picks the title and
 * body from the notification payload, then from the data keys, then from fallbacks. It then hands
 * them with the data map to pokaz, which creates the channel and posts the notification.
 * rejestrujToken is called from onNewToken and can be called elsewhere with any Context. It sends
 * only when Sesja holds a cookie, and it posts on a background coroutine.
 */
package pl.prirotia.app

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Odbiera wiadomości push z Firebase Cloud Messaging.
 */
class ZadaniaFirebaseService : FirebaseMessagingService() {

    override fun onMessageReceived(msg: RemoteMessage) {
        super.onMessageReceived(msg)
        // For example, a data-only message with tytul set and no notification block uses the data
        // value; if neither is present, the app's update_nazwa string is used.
        val tytul = msg.notification?.title ?: msg.data["tytul"] ?: getString(R.string.update_nazwa)
        val tresc = msg.notification?.body  ?: msg.data["tresc"]  ?: "Przypomnienie"
        pokaz(tytul, tresc, msg.data["typ"] ?: "", msg.data)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        rejestrujToken(this, token)
    }

    private fun pokaz(tytul: String, tresc: String, typ: String = "", dane: Map<String, String> = emptyMap()) {
        val kanalId = "planer_push"
        val nm = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from API 26, and re-creating an existing channel id
        // does not reset settings the user has changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val kanal = NotificationChannel(
                kanalId,
                getString(R.string.push_channel_name),
                NotificationManager.IMPORTANCE_HIGH
            )
            nm.createNotificationChannel(kanal)
        }
        // Only typ "zaproszenie" opens UstawieniaActivity; any other value, including the empty
        // default, opens MainActivity.
        val klasa = if (typ == "zaproszenie") UstawieniaActivity::class.java else MainActivity::class.java
        val intent = Intent(this, klasa).apply {
            // CLEAR_TOP with SINGLE_TOP removes activities above an existing instance of the
            // target and delivers this intent to that instance instead of starting a new one.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            // Przekaż slug pokoju czatu jeśli obecny w danych push
            dane["chat_pokoj"]?.let { putExtra("pokoj_slug", it) }
        }
        // The millisecond clock is truncated to its low 32 bits, so the id may be negative, and
        // two pushes in the same millisecond share an id, so the second replaces the first.
        val notifId = System.currentTimeMillis().toInt()
        // The notification id is also the request code, so each notification keeps its own
        // PendingIntent and extras (pokoj_slug). FLAG_IMMUTABLE is required from API 31.
        val pi = PendingIntent.getActivity(
            this, notifId, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val notif = NotificationCompat.Builder(this, kanalId)
            .setContentTitle(tytul)
            .setContentText(tresc)
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
            .setAutoCancel(true)
            .setContentIntent(pi)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .build()
        nm.notify(notifId, notif)
    }

    companion object {
        /** Rejestruje FCM token na serwerze. */
        fun rejestrujToken(c: Context, token: String) {
            // Without a session cookie nothing is sent and the token is not kept, so it reaches
            // the server only if this is called again later.
            val cookie = Sesja.cookie(c) ?: return
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    // Double quotes are stripped from the model name because the JSON body is
                    // built by string interpolation; the token is inserted unchanged.
                    val nazwa = (Build.MODEL ?: "Telefon").replace("\"", "")
                    val cialo = "{\"fcm_token\":\"$token\",\"nazwa\":\"$nazwa\",\"system\":\"android_planer\"}"
                    val req = Request.Builder()
                        .url("${Sesja.BASE}/api/urzadzenia")
                        .header("Cookie", "zadania_sesja=$cookie")
                        .post(cialo.toRequestBody("application/json".toMediaType()))
                        .build()
                    OkHttpClient().newCall(req).execute().close()
                } catch (_: Exception) {}
            }
        }
    }
}
