/*
 * A background job that reads the signed-in user's motos from Firestore and posts local
 * notifications. One notice fires when an ITV expiry date falls between today and 30 days ahead,
 * and another when the last revision is at least 365 days old. doWork parses the dates and hands
 * each message to lanzarNotificacion, which makes sure the channel exists and then posts it. A
 * failed read or processing error returns retry, so WorkManager runs the job again later.
 */
package com.example.motokeeper

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.tasks.await
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

class NotificadorITV(appContext: Context, workerParams: WorkerParameters) : CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result {
        // With nobody signed in there is nothing to check, so the run ends as success rather than
        // retry, and WorkManager does not reschedule it early.
        val usuario = FirebaseAuth.getInstance().currentUser ?: return Result.success()

        val snapshot = try {
            FirebaseFirestore.getInstance().collection("usuarios").document(usuario.uid).collection("motos").get().await()
        } catch (e: Exception) {
            e.printStackTrace()
            // A failed Firestore read (for example, no network) asks WorkManager to run the job
            // again later.
            return Result.retry()
        }

        try {
            // Documents that toObject turns into null are skipped; id is copied from the document
            // because it seeds the notification ids below.
            val listaMotos = snapshot.documents.mapNotNull { doc -> doc.toObject(MotoEntity::class.java)?.apply { id = doc.id } }
            val sdf = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
            val hoy = Date()
            // Formatting and re-parsing cuts the time to local midnight, so 10/03 at 14:35 becomes
            // 10/03 at 00:00 and days can be counted from the start of today.
            val inicioHoy = sdf.parse(sdf.format(hoy))!!.time

            for (moto in listaMotos) {
                // An empty alias falls back to modelo, and an empty modelo falls back to "tu
                // moto".
                val nombreMoto = moto.alias.ifEmpty { moto.modelo }.ifEmpty { "tu moto" }

                // --- AVISO 1: CADUCIDAD DE ITV ---
                if (moto.fechaCaducidadITV.isNotEmpty()) {
                    // With a ParsePosition, an unparseable date returns null instead of throwing,
                    // so that moto is skipped; the default lenient parsing rolls 31/02 over into
                    // March.
                    val fechaItvDate = sdf.parse(moto.fechaCaducidadITV, ParsePosition(0))
                    if (fechaItvDate != null) {
                        val diferenciaMs = fechaItvDate.time - inicioHoy
                        // Both dates are midnights, so rounding gives whole days even across a
                        // daylight-saving change; only today's date reads as "caduca HOY".
                        val dias = Math.round(diferenciaMs / TimeUnit.DAYS.toMillis(1).toDouble())

                        // Past dates give negative days and are not notified here; for example,
                        // expiry on 15/04 with today 10/04 gives 5, and "caduca en 5 días" is
                        // shown.
                        if (dias in 0..30) {
                            // Offsets 100 and 200 keep the ITV and revision notices for one moto
                            // apart, so both can show at once; a later run with the same id
                            // replaces the notice instead of stacking it.
                            lanzarNotificacion(
                                applicationContext,
                                100 + moto.id.hashCode(),
                                "Aviso de ITV",
                                if (dias == 0L) "¡La ITV de $nombreMoto caduca HOY!" else "La ITV de $nombreMoto caduca en $dias días."
                            )
                        }
                    }
                }

                // --- AVISO 2: MANTENIMIENTO ANUAL ---
                if (moto.fechaUltimaRevision.isNotEmpty()) {
                    val fechaRevisionDate = sdf.parse(moto.fechaUltimaRevision, ParsePosition(0))
                    if (fechaRevisionDate != null) {
                        // This uses the current time, not midnight, and toDays truncates; a
                        // revision on 10/03/2024 checked at 09:00 on 10/03/2025 gives 365 days
                        // plus 9 hours, which is 365, so the notice fires.
                        val diferenciaRevision = hoy.time - fechaRevisionDate.time
                        val diasRevision = TimeUnit.MILLISECONDS.toDays(diferenciaRevision)

                        // Si ha pasado 1 año o más desde el día de la última revisión
                        if (diasRevision >= 365) {
                            lanzarNotificacion(
                                applicationContext,
                                200 + moto.id.hashCode(),
                                "Mantenimiento Anual",
                                "Hace más de 1 año de la última revisión de $nombreMoto. ¡Pide cita!"
                            )
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Notices posted before the exception stay visible, and the retried run posts them
            // again under the same ids.
            return Result.retry()
        }

        return Result.success()
    }

    /**
     * Called once per notice, so the channel is recreated each time; creating a channel that
     * already exists keeps its importance and only updates its name.
     */
    private fun lanzarNotificacion(context: Context, id: Int, titulo: String, mensaje: String) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channelId = "itv_channel"

        // Notification channels exist only from Android 8.0, and on those versions a notice
        // without one is not shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, "Avisos de MotoKeeper", NotificationManager.IMPORTANCE_HIGH)
            notificationManager.createNotificationChannel(channel)
        }

        val notification = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(android.R.drawable.ic_dialog_alert)
            .setContentTitle(titulo)
            .setContentText(mensaje)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .build()

        // Posting with an id that is already showing replaces that notification.
        notificationManager.notify(id, notification)
    }
}
