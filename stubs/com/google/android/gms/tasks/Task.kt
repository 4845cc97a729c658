// Stand-in for Google Play services' Task. The stand-ins that return it work in memory, so every
// task is complete when it is made: it holds either a result or the exception it failed with.
package com.google.android.gms.tasks

open class Task<T>(private val value: T?, val exception: Exception? = null) {
    val isComplete: Boolean get() = true
    val isCanceled: Boolean get() = false
    val isSuccessful: Boolean get() = exception == null

    val result: T
        @Suppress("UNCHECKED_CAST")
        get() = if (exception == null) value as T else throw RuntimeException(exception)

    fun addOnSuccessListener(listener: (T) -> Unit): Task<T> {
        // Called at once, not posted to the main thread.
        if (isSuccessful) listener(result)
        return this
    }

    fun addOnFailureListener(listener: (Exception) -> Unit): Task<T> {
        exception?.let(listener)
        return this
    }
}
