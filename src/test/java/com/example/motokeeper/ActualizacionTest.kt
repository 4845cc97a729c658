/*
 * Checks verificarActualizacion against a local HTTP server in three rounds. A higher server
 * version stores the JSON and sets the dialog flag, an equal version shows an up-to-date toast and
 * leaves the flag false, and a stopped server shows a connection-error toast. The server lambda
 * reads versionServidor on every request, so changing the variable changes the next answer.
 */
package com.example.motokeeper

import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ActualizacionTest {
    @Test
    fun verificarActualizacion() {
        val context = RuntimeEnvironment.getApplication()
        val versionInstalada = context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode.toInt()
        var versionServidor = versionInstalada + 1
        val servidor = servidorActualizaciones { """{"versionCode": $versionServidor}""" }
        val datos = mutableStateOf<JSONObject?>(null)
        val mostrarDialogo = mutableStateOf(false)
        fun verificar() {
            // The coroutine runs on the main dispatcher, which advances only while esperar idles
            // the main looper, so the assertions must wait for it.
            val trabajo = MainScope().launch { verificarActualizacion(versionInstalada, context, datos, mostrarDialogo) }
            esperar { trabajo.isCompleted }
        }

        verificar()
        assertEquals(versionInstalada + 1, datos.value!!.getInt("versionCode"))
        assertTrue(mostrarDialogo.value)

        // Reset by hand so that the later assertFalse proves the second check did not set the flag
        // again.
        mostrarDialogo.value = false
        versionServidor = versionInstalada
        verificar()
        assertEquals("Ya tienes la última versión instalada.", ShadowToast.getTextOfLatestToast())
        assertFalse(mostrarDialogo.value)

        servidor.stop(0)
        verificar()
        assertEquals("No se pudo conectar con el servidor.", ShadowToast.getTextOfLatestToast())
    }
}
