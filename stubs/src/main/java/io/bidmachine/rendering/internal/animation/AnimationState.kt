// Stand-in for BidMachine rendering SDK class AnimationState: a view's alpha and translation at one end of an animation.
package io.bidmachine.rendering.internal.animation

import android.view.View

data class AnimationState(
    val alpha: Float,
    val translationXPx: Float,
    val translationYPx: Float,
) {
    constructor(view: View) : this(view.alpha, view.translationX, view.translationY)
}
