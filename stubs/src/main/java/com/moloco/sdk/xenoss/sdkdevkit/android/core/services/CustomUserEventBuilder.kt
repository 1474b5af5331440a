// Stand-in for Moloco SDK interface CustomUserEventBuilder: builds user-event payloads for tracking URLs.
package com.moloco.sdk.xenoss.sdkdevkit.android.core.services

interface CustomUserEventBuilder
