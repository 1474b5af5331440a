// Stand-in for BidMachine rendering SDK interface AnimationStateSource: gives the start and end state of an animation.
package io.bidmachine.rendering.internal.animation

import android.view.View
import io.bidmachine.rendering.model.AnimationEventType

interface AnimationStateSource {
    fun getInitialState(view: View, eventType: AnimationEventType): AnimationState

    fun getFinalState(view: View, eventType: AnimationEventType): AnimationState
}
