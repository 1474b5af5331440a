// Stand-in for BidMachine rendering SDK class AdElementParams: an ad element's layout, look and animations.
package io.bidmachine.rendering.model

class AdElementParams(
    val elementLayoutParams: ElementLayoutParams,
    val appearanceParams: AppearanceParams,
    val animationParams: Map<AnimationEventType, AnimationParams>,
)
