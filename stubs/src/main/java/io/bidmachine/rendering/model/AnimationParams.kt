// Stand-in for BidMachine rendering SDK class AnimationParams: an animation's style and direction.
package io.bidmachine.rendering.model

class AnimationParams(
    val style: AnimationStyleType?,
    private val direction: AnimationDirectionType?,
) {
    val directionOrDefault: AnimationDirectionType get() = direction ?: AnimationDirectionType.Bottom
}
