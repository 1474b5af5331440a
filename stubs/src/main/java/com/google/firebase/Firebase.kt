// Stand-in for the Firebase KTX entry object (receiver of the Firebase.analytics extension).
package com.google.firebase

object Firebase
