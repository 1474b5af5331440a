// Stand-in for the Firebase Analytics KTX extension Firebase.analytics.
package com.google.firebase.analytics

import com.google.firebase.Firebase

/**
 * Needs no initialized Firebase app, unlike the library, which reads the app's context.
 */
val Firebase.analytics: FirebaseAnalytics
    get() = FirebaseAnalytics.instance
