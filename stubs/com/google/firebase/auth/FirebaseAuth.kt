// Stand-in for Firebase Authentication, a sign-in service that is not rebuilt here: nobody is
// signed in until signInAnonymously is called, which signs in a new user with a random uid. The
// signed-in user lasts as long as the app process.
package com.google.firebase.auth

import android.app.ActivityThread
import com.google.android.gms.tasks.Task
import java.util.UUID

class FirebaseAuth private constructor(private val app: Any?) {
    var currentUser: FirebaseUser? = null
        private set

    fun signInAnonymously(): Task<AuthResult> {
        // Each call makes a new uid; Firebase returns an already signed-in anonymous user.
        val user = FirebaseUser(UUID.randomUUID().toString())
        currentUser = user
        return Task(AuthResult(user))
    }

    companion object {
        private var instance: FirebaseAuth? = null

        @Synchronized
        fun getInstance(): FirebaseAuth {
            val app = ActivityThread.currentApplication()
            return instance?.takeIf { it.app === app } ?: FirebaseAuth(app).also { instance = it }
        }
    }
}

class FirebaseUser(val uid: String)

class AuthResult(val user: FirebaseUser?)
