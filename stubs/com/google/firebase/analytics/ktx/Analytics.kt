// Stand-in for Firebase Analytics, whose service can't be reached here: logEvent writes the event
// and its parameters to the Android log (tag FirebaseAnalytics) instead of sending them.
package com.google.firebase.analytics.ktx

import android.os.Bundle
import android.util.Log
import com.google.firebase.ktx.Firebase

class FirebaseAnalytics {
    fun logEvent(name: String, params: Bundle?) {
        @Suppress("DEPRECATION")
        val values = params?.keySet()?.sorted()?.joinToString { "$it=${params.get(it)}" }
        Log.i("FirebaseAnalytics", "$name: $values")
    }
}

private val analyticsInstance = FirebaseAnalytics()

val Firebase.analytics: FirebaseAnalytics
    get() = analyticsInstance
