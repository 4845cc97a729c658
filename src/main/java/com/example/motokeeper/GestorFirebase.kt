/*
 * Reads and writes one user's motorcycle data in Firestore. Data sits under usuarios/{uid}/motos,
 * and each moto document holds mantenimientos and repostajes subcollections. The read methods
 * return cold Flows backed by snapshot listeners, so collectors get the whole list again on every
 * change. Inserts, updates and deletes are fire-and-forget, and updates rely on the entity id that
 * the flows copy from the document id. Reviews go to a separate top-level collection, and account
 * wipe-out deletes the whole tree in batches.
 */
package com.example.motokeeper

import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext

/**
 * Every path is built from uid, so one instance only ever touches one user's subtree.
 */
class GestorFirebase(private val db: FirebaseFirestore, private val uid: String) {

    fun enviarReseña(puntos: Int, comentario: String, onComplete: (Boolean) -> Unit) {
        val datosReseña = mapOf(
            "puntos" to puntos,
            "comentario" to comentario,
            "fecha" to System.currentTimeMillis(),
            "usuarioId" to uid
        )

        // Firestore generates the review's id, and the callback gets true or false from the task's
        // success or failure listener.
        db.collection("resenas")
            .add(datosReseña)
            .addOnSuccessListener { onComplete(true) }
            .addOnFailureListener { onComplete(false) }
    }

    /**
     * The listener starts when the flow is collected and is removed by awaitClose when the
     * collector cancels, so no subscription outlives its collector.
     */
    fun obtenerMotos(): Flow<List<MotoEntity>> = callbackFlow {
        val colRef = db.collection("usuarios").document(uid).collection("motos")
        val subscription = colRef.addSnapshotListener { snapshot, _ ->
            if (snapshot != null) {
                val lista = snapshot.documents.mapNotNull {
                    val moto = it.toObject(MotoEntity::class.java)
                    // The document id is copied into the entity so that actualizarMoto and
                    // borrarMoto can later address the same document.
                    moto?.id = it.id
                    moto
                }
                trySend(lista)
            }
        }
        awaitClose { subscription.remove() }
    }

    fun insertarMoto(moto: MotoEntity) {
        // add() lets Firestore pick the id, and the returned task is not observed, so callers
        // never learn whether the write succeeded.
        db.collection("usuarios").document(uid).collection("motos").add(moto)
    }

    fun actualizarMoto(moto: MotoEntity) {
        // set() replaces the whole document at moto.id, so moto.id must hold an id read from
        // obtenerMotos.
        db.collection("usuarios").document(uid).collection("motos").document(moto.id).set(moto)
    }

    fun borrarMoto(motoId: String) {
        db.collection("usuarios").document(uid).collection("motos").document(motoId).delete()
    }

    fun obtenerMantenimientos(motoId: String): Flow<List<MantenimientoEntity>> = callbackFlow {
        val colRef = db.collection("usuarios").document(uid).collection("motos").document(motoId).collection("mantenimientos")
        val subscription = colRef.addSnapshotListener { snapshot, _ ->
            if (snapshot != null) {
                val lista = snapshot.documents.mapNotNull {
                    val mant = it.toObject(MantenimientoEntity::class.java)
                    mant?.id = it.id
                    // motoId comes from the parent path passed in rather than from the stored
                    // fields, so it always matches the queried moto.
                    mant?.motoId = motoId
                    mant
                }
                trySend(lista)
            }
        }
        awaitClose { subscription.remove() }
    }

    fun insertarMantenimiento(motoId: String, mant: MantenimientoEntity) {
        db.collection("usuarios").document(uid).collection("motos").document(motoId).collection("mantenimientos").add(mant)
    }

    fun actualizarMantenimiento(motoId: String, mant: MantenimientoEntity) {
        db.collection("usuarios").document(uid).collection("motos").document(motoId).collection("mantenimientos").document(mant.id).set(mant)
    }

    fun borrarMantenimiento(motoId: String, mantId: String) {
        db.collection("usuarios").document(uid).collection("motos").document(motoId).collection("mantenimientos").document(mantId).delete()
    }

    fun obtenerRepostajes(motoId: String): Flow<List<RepostajeEntity>> = callbackFlow {
        val colRef = db.collection("usuarios").document(uid).collection("motos").document(motoId).collection("repostajes")
        val subscription = colRef.addSnapshotListener { snapshot, _ ->
            if (snapshot != null) {
                val lista = snapshot.documents.mapNotNull {
                    val rep = it.toObject(RepostajeEntity::class.java)
                    rep?.id = it.id
                    // Same pattern as mantenimientos: id and motoId are filled from the path, not
                    // from the stored data.
                    rep?.motoId = motoId
                    rep
                }
                trySend(lista)
            }
        }
        awaitClose { subscription.remove() }
    }

    fun insertarRepostaje(motoId: String, repostaje: RepostajeEntity) {
        db.collection("usuarios").document(uid).collection("motos").document(motoId).collection("repostajes").add(repostaje)
    }

    fun actualizarRepostaje(motoId: String, repostaje: RepostajeEntity) {
        db.collection("usuarios").document(uid).collection("motos").document(motoId).collection("repostajes").document(repostaje.id).set(repostaje)
    }

    fun borrarRepostaje(motoId: String, repostajeId: String) {
        db.collection("usuarios").document(uid).collection("motos").document(motoId).collection("repostajes").document(repostajeId).delete()
    }

    // Borra todos los datos del usuario en lotes, confirmando cada lote al llegar al límite de operaciones
    fun borrarDatosUsuario(onComplete: (Boolean) -> Unit) {
        // The work runs on IO because each get() and commit() is awaited in turn, and the callback
        // is switched back to Main.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val usuarioRef = db.collection("usuarios").document(uid)
                val docsMotos = usuarioRef.collection("motos").get().await()
                var loteActual = db.batch()
                var operacionesEnLote = 0
                // Each batch is committed at 400 operations, which stays under Firestore's
                // 500-write batch limit.
                val LIMITE_FREE_TIER = 400

                // Children are queued before their moto. For example, two motos with 250
                // mantenimientos each commit at 400 operations partway through the second moto.
                // That leaves 101 operations, plus the second moto's delete and the user delete,
                // giving 103 in the final commit.
                for (docMoto in docsMotos.documents) {
                    val motoRef = docMoto.reference
                    val docsMant = motoRef.collection("mantenimientos").get().await()
                    for (docMant in docsMant.documents) {
                        loteActual.delete(docMant.reference); operacionesEnLote++
                        if (operacionesEnLote >= LIMITE_FREE_TIER) { loteActual.commit().await(); loteActual = db.batch(); operacionesEnLote = 0 }
                    }
                    val docsRep = motoRef.collection("repostajes").get().await()
                    for (docRep in docsRep.documents) {
                        loteActual.delete(docRep.reference); operacionesEnLote++
                        if (operacionesEnLote >= LIMITE_FREE_TIER) { loteActual.commit().await(); loteActual = db.batch(); operacionesEnLote = 0 }
                    }
                    loteActual.delete(motoRef); operacionesEnLote++
                    if (operacionesEnLote >= LIMITE_FREE_TIER) { loteActual.commit().await(); loteActual = db.batch(); operacionesEnLote = 0 }
                }
                // The user document goes into the last batch, so it is only deleted if every
                // earlier commit succeeded. Batches already committed stay deleted even if a later
                // step throws and onComplete(false) is called.
                loteActual.delete(usuarioRef)
                loteActual.commit().await()
                withContext(Dispatchers.Main) { onComplete(true) }
            } catch (e: Exception) { withContext(Dispatchers.Main) { onComplete(false) } }
        }
    }
}
