/*
 * Login screen that schedules periodic update work and skips straight to MainActivity when a
 * session already exists. Otherwise it wires two buttons: password login, run through ApiKlient in
 * a coroutine tied to the activity lifecycle, and a login-link request sent to the address typed
 * in the login field. After a successful login it schedules a background sync if the offline queue
 * still holds entries, then opens the start screen.
 */
package pl.prirotia.app

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import pl.prirotia.app.databinding.ActivityLoginBinding

class LoginActivity : AppCompatActivity() {
    private lateinit var binding: ActivityLoginBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // samoczynne aktualizacje: harmonogram cykliczny
        UpdateWorker.zaplanujCyklicznie(this)
        // Scheduling runs before this check, so it happens even on the redirect path; returning
        // early leaves binding uninitialized.
        if (Sesja.czyZalogowany(this)) { otworzStart(); return }

        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        AktualizacjaApp.skonfigurujLink(this, binding.btnWersja, binding.root)
        pokazKomunikatMigracjiZeStarejApki()

        binding.btnZaloguj.setOnClickListener {
            val login = binding.eLogin.text.toString().trim()
            val haslo = binding.eHaslo.text.toString()
            if (login.isEmpty() || haslo.isEmpty()) {
                Toast.makeText(this, "Uzupełnij login i hasło", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Disabling blocks repeat submissions while the request runs; the error branch
            // re-enables it.
            binding.btnZaloguj.isEnabled = false
            binding.btnZaloguj.text = "Loguję…"
            lifecycleScope.launch {
                when (val wynik = ApiKlient.zalogujHaslem(this@LoginActivity, login, haslo)) {
                    is Wynik.Ok -> {
                        // jesli jeszcze ma cos offline, dosync w tle
                        if (KolejkaOffline.ileOczekuje(this@LoginActivity) > 0) {
                            // Scheduled only when the offline queue count is above zero.
                            SyncWorker.zaplanuj(this@LoginActivity)
                        }
                        otworzStart()
                    }
                    is Wynik.Blad -> {
                        Toast.makeText(this@LoginActivity, wynik.wiadomosc, Toast.LENGTH_LONG).show()
                        binding.btnZaloguj.isEnabled = true
                        binding.btnZaloguj.text = "Zaloguj"
                    }
                }
            }
        }

        binding.btnLink.setOnClickListener {
            // The login field doubles as the email; only emptiness is checked before calling.
            val email = binding.eLogin.text.toString().trim()
            if (email.isEmpty()) {
                Toast.makeText(this, "Wpisz email w pole loginu", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            lifecycleScope.launch {
                when (val wynik = ApiKlient.poprosOLink(email)) {
                    is Wynik.Ok -> Toast.makeText(this@LoginActivity, wynik.dane, Toast.LENGTH_LONG).show()
                    is Wynik.Blad -> Toast.makeText(this@LoginActivity, wynik.wiadomosc, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    private fun otworzStart() {
        startActivity(Intent(this, MainActivity::class.java))
        // Finishing removes the login screen from the back stack, so Back from MainActivity does
        // not return here.
        finish()
    }

    private fun pokazKomunikatMigracjiZeStarejApki() {
    }
}
