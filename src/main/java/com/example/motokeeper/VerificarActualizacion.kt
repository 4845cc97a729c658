package com.example.motokeeper

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.URL

suspend fun verificarActualizacion(
    miVersionActual: Int,
    context: Context,
    datosActualizacion: MutableState<JSONObject?>,
    mostrarDialogoActualizacion: MutableState<Boolean>
) {
    // A null result means the server could not be reached.
    val serverData = comprobarActualizacion()
    // State changes and Toasts must run on the main thread.
    withContext(Dispatchers.Main) {
        if (serverData != null) {
            // Throws JSONException if the response lacks versionCode.
            val serverVersion = serverData.getInt("versionCode")
            // Only a strictly higher version opens the dialog; an equal version counts as up to
            // date.
            if (serverVersion > miVersionActual) {
                datosActualizacion.value = serverData
                mostrarDialogoActualizacion.value = true
            } else {
                Toast.makeText(context, "Ya tienes la última versión instalada.", Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(context, "No se pudo conectar con el servidor.", Toast.LENGTH_SHORT).show()
        }
    }
}

// The update server's address is a setting: the system property motokeeper.actualizacion.url, by
// default a server on this machine.
suspend fun comprobarActualizacion(): JSONObject? = withContext(Dispatchers.IO) {
    try {
        JSONObject(URL(System.getProperty("motokeeper.actualizacion.url", "http://localhost:8080/actualizacion.json")).readText())
    } catch (e: Exception) {
        // No answer, or an answer that is not JSON, counts as no server.
        null
    }
}
