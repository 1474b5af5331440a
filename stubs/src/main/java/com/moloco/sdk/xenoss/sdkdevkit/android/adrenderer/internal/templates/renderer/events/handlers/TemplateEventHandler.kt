// Stand-in for Moloco SDK interface TemplateEventHandler: handles an event the ad template's JavaScript sends.
package com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.templates.renderer.events.handlers

interface TemplateEventHandler {
    fun handleEvent(event: String)
}
