// Stand-in for Cloud Firestore: an in-memory document store that lives as long as the app process,
// with only the calls that the app makes. Documents are kept by path; a snapshot listener hears of
// each write to its collection; a batch refuses more than 500 writes, as the service does.
package com.google.firebase.firestore

import android.app.ActivityThread
import com.google.android.gms.tasks.Task
import java.lang.reflect.Modifier
import java.util.UUID
import java.util.concurrent.ConcurrentSkipListMap
import java.util.concurrent.CopyOnWriteArrayList

typealias SnapshotListener = (QuerySnapshot?, FirebaseFirestoreException?) -> Unit

class FirebaseFirestore private constructor(private val app: Any?) {
    private val documents = ConcurrentSkipListMap<String, Map<String, Any?>>()
    private val listeners = CopyOnWriteArrayList<Pair<String, SnapshotListener>>()

    fun collection(collectionPath: String) = CollectionReference(this, collectionPath)

    fun batch() = WriteBatch(this)

    internal fun query(collectionPath: String) = QuerySnapshot(documents.entries
        .filter { it.key.substringBeforeLast('/') == collectionPath }
        .map { DocumentSnapshot(DocumentReference(this, it.key), it.value) })

    // A null value deletes the document at that path; its subcollections stay.
    internal fun write(writes: List<Pair<String, Any?>>): Task<Void> {
        for ((path, value) in writes) if (value == null) documents.remove(path) else documents[path] = fields(value)
        for (collectionPath in writes.map { it.first.substringBeforeLast('/') }.toSet()) {
            // Listeners run inside the write, on the writer's thread; Firestore delivers snapshots
            // later, on the main thread.
            listeners.filter { it.first == collectionPath }.forEach { it.second(query(collectionPath), null) }
        }
        return Task(null)
    }

    internal fun listen(collectionPath: String, listener: SnapshotListener): ListenerRegistration {
        val entry = collectionPath to listener
        listeners += entry
        listener(query(collectionPath), null)
        return ListenerRegistration { listeners.remove(entry) }
    }

    // A map is stored as it is; any other object by its instance fields.
    private fun fields(value: Any): Map<String, Any?> = (value as? Map<*, *>)?.mapKeys { it.key.toString() }
        ?: value.javaClass.declaredFields.filter { !Modifier.isStatic(it.modifiers) }
            .associate { it.isAccessible = true; it.name to it.get(value) }

    companion object {
        private var instance: FirebaseFirestore? = null

        // One store for each app process: a new Application starts with an empty one.
        @Synchronized
        fun getInstance(): FirebaseFirestore {
            val app = ActivityThread.currentApplication()
            return instance?.takeIf { it.app === app } ?: FirebaseFirestore(app).also { instance = it }
        }
    }
}

class CollectionReference internal constructor(private val firestore: FirebaseFirestore, val path: String) {
    fun document(documentPath: String) = DocumentReference(firestore, "$path/$documentPath")

    fun add(data: Any): Task<DocumentReference> {
        val document = document(UUID.randomUUID().toString().replace("-", "").take(20))
        firestore.write(listOf(document.path to data))
        return Task(document)
    }

    fun get(): Task<QuerySnapshot> = Task(firestore.query(path))

    fun addSnapshotListener(listener: SnapshotListener) = firestore.listen(path, listener)
}

class DocumentReference internal constructor(private val firestore: FirebaseFirestore, val path: String) {
    val id: String get() = path.substringAfterLast('/')

    fun collection(collectionPath: String) = CollectionReference(firestore, "$path/$collectionPath")

    fun set(data: Any) = firestore.write(listOf(path to data))

    fun delete() = firestore.write(listOf(path to null))
}

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>)

class DocumentSnapshot internal constructor(val reference: DocumentReference, private val data: Map<String, Any?>?) {
    val id: String get() = reference.id

    fun getString(field: String) = data?.get(field) as String?

    // Fills a new instance, made with the class's no-argument constructor, from the stored fields.
    fun <T> toObject(valueType: Class<T>): T? = data?.let { stored ->
        valueType.getDeclaredConstructor().newInstance().also { instance ->
            valueType.declaredFields.filter { it.name in stored }.forEach { it.isAccessible = true; it.set(instance, stored[it.name]) }
        }
    }
}

class WriteBatch internal constructor(private val firestore: FirebaseFirestore) {
    private val writes = mutableListOf<Pair<String, Any?>>()

    fun delete(documentRef: DocumentReference): WriteBatch {
        writes += documentRef.path to null
        return this
    }

    fun commit(): Task<Void> =
        if (writes.size > 500) Task(null, FirebaseFirestoreException("A batch takes at most 500 writes, not ${writes.size}"))
        else firestore.write(writes)
}

fun interface ListenerRegistration {
    fun remove()
}

class FirebaseFirestoreException(message: String) : Exception(message)
