package com.example.motokeeper

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

val sdf = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())

// La fecha de hoy más n días, como la guarda la app.
fun dia(n: Int): String = sdf.format(Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, n) }.time)

// Deja correr el hilo principal hasta que se cumpla la condición.
fun esperar(condicion: () -> Boolean) {
    // Up to 1000 rounds of 10 ms each, so roughly 10 seconds before failing.
    repeat(1000) {
        if (condicion()) return
        // Runs the queued main-looper tasks, which Robolectric otherwise holds.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    fail("La condición no se cumplió a tiempo")
}

fun notificaciones(): List<Notification> =
    shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

val Notification.titulo get() = extras.getCharSequence(Notification.EXTRA_TITLE).toString()
val Notification.texto get() = extras.getCharSequence(Notification.EXTRA_TEXT).toString()

// Servidor de actualizaciones en este equipo, al que apunta el ajuste de la app.
fun servidorActualizaciones(respuesta: () -> String): HttpServer = HttpServer.create(InetSocketAddress("localhost", 0), 0).apply {
    // A length of 0 sends a chunked body. Every path gets the same reply, built fresh from
    // respuesta() on each request.
    createContext("/") { intercambio -> intercambio.sendResponseHeaders(200, 0); intercambio.responseBody.use { it.write(respuesta().toByteArray()) } }
    start()
    // Port 0 lets the system pick a free port. The property is set after start, so it holds the
    // real port.
    System.setProperty("motokeeper.actualizacion.url", "http://localhost:${address.port}/actualizacion.json")
}
