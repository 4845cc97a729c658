/*
 * A background job that reads the signed-in user's motos from Firestore and posts one notification
 * per moto whose ITV expires within 30 days or has already expired. Each notice opens MainActivity
 * when tapped and carries an action that opens a web search for booking an ITV appointment. It
 * shares the "itv_channel" id with NotificadorITV. A missing user ends the run as success, and any
 * exception ends it as retry.
 */
package com.example.motokeeper

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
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

class VigilanteITV(appContext: Context, workerParams: WorkerParameters) : CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result {
        try {
            // 1. Comprobar si hay sesión iniciada
            val auth = FirebaseAuth.getInstance()
            val usuarioActual = auth.currentUser
            // With no signed-in user, the run succeeds without notifying, so WorkManager does not
            // retry it.
            val uid = usuarioActual?.uid ?: return Result.success()

            // 2. Traer las motos del usuario
            val db = FirebaseFirestore.getInstance()
            // A failed read throws out of await and is caught below, which turns it into a retry.
            val documentos = db.collection("usuarios").document(uid).collection("motos").get().await()

            // 3. Preparar NotificationManager
            val notificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val channelId = "itv_channel"

            // Creamos el canal (solo en Android 8.0 o superior)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // NotificadorITV creates the same channel id with another name; creating an
                // existing channel updates its name, so the name shown in settings is the one from
                // whichever worker ran last.
                val channel = NotificationChannel(channelId, "Avisos de ITV",
                    NotificationManager.IMPORTANCE_HIGH)
                notificationManager.createNotificationChannel(channel)
            }

            // Calculadora de días
            val sdf = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
            // Format and re-parse cut the current time to today's local midnight, so the day
            // difference counts from the start of today.
            val hoy = sdf.parse(sdf.format(Date()))!!.time

            // 4. Leer todas tus motos y ver qué ITVs están a punto de caducar
            for (doc in documentos.documents) {
                val fechaStr = doc.getString("fechaCaducidadITV") ?: ""
                // getString gives null for a missing field, so only a missing alias falls back to
                // modelo; an empty alias is kept as it is.
                val alias = doc.getString("alias") ?: doc.getString("modelo") ?: "Tu moto"
                val motoId = doc.id

                if (fechaStr.isNotEmpty()) {
                    // An unparseable date returns null and the moto is skipped; default lenient
                    // parsing can roll invalid days into the next month.
                    val dateItv = sdf.parse(fechaStr, ParsePosition(0))
                    if (dateItv != null) {
                        val fechaItv = dateItv.time
                        val diferenciaMs = fechaItv - hoy
                        // Both dates are midnights, so rounding gives whole days even across a
                        // daylight-saving change.
                        val dias = Math.round(diferenciaMs / TimeUnit.DAYS.toMillis(1).toDouble())

                        // Avisar si NO ha caducado (dias >= 0) Y QUEDAN 30 días o menos
                        // O si ya hemos pasado de la fecha (dias < 0)
                        if ((dias in 0..30) || dias < 0) {

                            val textoTitulo = if (dias < 0) "🚨 ITV CADUCADA" else "⚠️ Aviso de ITV"
                            val textoCuerpo = if (dias < 0) {
                                "$alias tiene la ITV caducada hace ${-dias} días."
                            } else {
                                "$alias caduca su ITV en $dias días."
                            }

                            // Intent para abrir una búsqueda de Google para pedir cita de ITV
                            val urlBusqueda = "https://www.google.com/search?q=pedir+cita+ITV+cerca+de+mi"
                            val intentUrl = Intent(Intent.ACTION_VIEW, Uri.parse(urlBusqueda))
                            // A PendingIntent started outside an activity needs NEW_TASK;
                            // CLEAR_TASK replaces whatever task the target already has.
                            intentUrl.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            // Request codes hashCode and hashCode + 1 keep this moto's two
                            // PendingIntents apart; UPDATE_CURRENT refreshes a matching one, and a
                            // mutability flag is required from Android 12.
                            val pendingUrl = PendingIntent.getActivity(applicationContext, motoId.hashCode(), intentUrl, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

                            val intent = Intent(applicationContext, MainActivity::class.java)
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            // Tapping the notice body opens MainActivity in a fresh task.
                            val pendingIntent = PendingIntent.getActivity(applicationContext, motoId.hashCode() + 1, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

                            val builder = NotificationCompat.Builder(applicationContext, channelId)
                                .setSmallIcon(android.R.drawable.ic_dialog_info)
                                .setContentTitle(textoTitulo)
                                .setContentText(textoCuerpo)
                                .setPriority(NotificationCompat.PRIORITY_HIGH)
                                .setContentIntent(pendingIntent)
                                .setAutoCancel(true)
                                .addAction(android.R.drawable.ic_menu_search, "📅 PEDIR CITA ITV", pendingUrl)

                            // Using the moto id hash as the notification id means each run
                            // replaces that moto's earlier ITV notice instead of adding another.
                            notificationManager.notify(motoId.hashCode(), builder.build())
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // As in NotificadorITV, a failed run asks WorkManager to run this worker again later.
            e.printStackTrace()
            return Result.retry()
        }

        // Reached only after every moto has been checked without an exception.
        return Result.success()
    }
}
