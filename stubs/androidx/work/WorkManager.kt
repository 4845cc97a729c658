// Stand-in for AndroidX WorkManager: unique periodic work runs in the app process, on the main
// thread, soon after it is enqueued and then once per interval while the process lives. Nothing
// is kept on disk, and a retry waits for the next interval.
package androidx.work

import android.content.Context
import android.util.Log
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

class WorkerParameters

abstract class ListenableWorker(val applicationContext: Context, workerParams: WorkerParameters) {
    sealed class Result {
        object Success : Result()
        object Retry : Result()

        companion object {
            fun success(): Result = Success
            fun retry(): Result = Retry
        }
    }
}

abstract class CoroutineWorker(appContext: Context, params: WorkerParameters) : ListenableWorker(appContext, params) {
    abstract suspend fun doWork(): Result
}

enum class ExistingPeriodicWorkPolicy { KEEP }

/**
 * Any interval is kept as given; WorkManager raises one under 15 minutes.
 */
class PeriodicWorkRequest(val workerClass: Class<out ListenableWorker>, val repeatIntervalMillis: Long) {
    class Builder(private val workerClass: Class<out ListenableWorker>, private val repeatIntervalMillis: Long) {
        fun build() = PeriodicWorkRequest(workerClass, repeatIntervalMillis)
    }
}

inline fun <reified W : ListenableWorker> PeriodicWorkRequestBuilder(repeatInterval: Long, repeatIntervalTimeUnit: TimeUnit) =
    PeriodicWorkRequest.Builder(W::class.java, repeatIntervalTimeUnit.toMillis(repeatInterval))

class WorkManager private constructor(private val context: Context) {
    private val uniqueWork = mutableMapOf<String, Job>()

    // With KEEP, a name that is already enqueued keeps its work and the new request is dropped.
    fun enqueueUniquePeriodicWork(uniqueWorkName: String, existingPeriodicWorkPolicy: ExistingPeriodicWorkPolicy, request: PeriodicWorkRequest) {
        if (existingPeriodicWorkPolicy == ExistingPeriodicWorkPolicy.KEEP && uniqueWorkName in uniqueWork) return
        uniqueWork[uniqueWorkName] = MainScope().launch {
            while (true) {
                val worker = request.workerClass.getConstructor(Context::class.java, WorkerParameters::class.java)
                    .newInstance(context, WorkerParameters()) as CoroutineWorker
                // A throw here is not caught, where WorkManager records a failed run.
                worker.doWork()
                delay(request.repeatIntervalMillis)
            }
        }
        Log.i("WorkManager", "Enqueued $uniqueWorkName: ${request.workerClass.simpleName} every ${request.repeatIntervalMillis} ms")
    }

    companion object {
        private var instance: WorkManager? = null

        // One WorkManager for each app process.
        @Synchronized
        fun getInstance(context: Context): WorkManager {
            val app = context.applicationContext
            return instance?.takeIf { it.context === app } ?: WorkManager(app).also { instance = it }
        }
    }
}
