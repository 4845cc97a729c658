/*
 * Starts the app: onCreate builds the local Room database, then in a main-thread coroutine signs
 * in to Firebase (anonymously when no user is stored), creates the Firestore manager for that user
 * id and queues two daily background jobs. Each onStart asks verificarActualizacion about a newer
 * version and shows a dialog when the check sets the flag. The two Compose state holders carry the
 * server's JSON and the dialog flag from that check to the dialog, and dismissing the dialog
 * clears the flag.
 */
package com.example.motokeeper

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import androidx.compose.runtime.mutableStateOf
import androidx.room.Room
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import org.json.JSONObject
import java.util.concurrent.TimeUnit

class MainActivity : Activity() {
    private val scope = MainScope()

    /**
     * Assigned only inside the coroutine launched by onCreate, after sign-in has finished; reading
     * it before then throws UninitializedPropertyAccessException.
     */
    lateinit var gestorFirebase: GestorFirebase
    lateinit var motoDatabase: MotoDatabase

    val datosActualizacion = mutableStateOf<JSONObject?>(null)
    val mostrarDialogoActualizacion = mutableStateOf(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        motoDatabase = Room.databaseBuilder(applicationContext, MotoDatabase::class.java, "motokeeper.db").build()
        scope.launch {
            val auth = FirebaseAuth.getInstance()
            // await suspends the coroutine until sign-in ends; if sign-in fails, await throws, and
            // a null user throws at !!, so in either case gestorFirebase and the jobs are never
            // set up.
            val usuario = auth.currentUser ?: auth.signInAnonymously().await().user!!
            gestorFirebase = GestorFirebase(FirebaseFirestore.getInstance(), usuario.uid)
            // Los avisos se programan una vez al día; KEEP conserva los que ya estaban en cola.
            val workManager = WorkManager.getInstance(applicationContext)
            workManager.enqueueUniquePeriodicWork("NotificadorITV", ExistingPeriodicWorkPolicy.KEEP, PeriodicWorkRequestBuilder<NotificadorITV>(1, TimeUnit.DAYS).build())
            workManager.enqueueUniquePeriodicWork("VigilanteITV", ExistingPeriodicWorkPolicy.KEEP, PeriodicWorkRequestBuilder<VigilanteITV>(1, TimeUnit.DAYS).build())
        }
    }

    override fun onStart() {
        super.onStart()
        // Installed version code, narrowed to Int; in the tests a higher code from the server sets
        // the flag and an equal code does not.
        val versionActual = packageManager.getPackageInfo(packageName, 0).longVersionCode.toInt()
        scope.launch {
            verificarActualizacion(versionActual, this@MainActivity, datosActualizacion, mostrarDialogoActualizacion)
            // Read only after the suspending check returns, so the dialog reflects the answer this
            // check just stored.
            if (mostrarDialogoActualizacion.value) {
                AlertDialog.Builder(this@MainActivity)
                    .setTitle("Actualización disponible")
                    .setMessage("Ya está disponible la versión ${datosActualizacion.value?.getInt("versionCode")} de MotoKeeper.")
                    .setPositiveButton("Cerrar", null)
                    .setOnDismissListener { mostrarDialogoActualizacion.value = false }
                    .show()
            }
        }
    }
}
