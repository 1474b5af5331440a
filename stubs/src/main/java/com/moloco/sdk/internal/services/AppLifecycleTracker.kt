// Stand-in for Moloco SDK interface AppLifecycleTracker: tracks whether the app is in the foreground.
package com.moloco.sdk.internal.services

interface AppLifecycleTracker
