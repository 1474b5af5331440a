// Stand-in for BidMachine rendering SDK class AdPhaseParams: an ad phase's animations.
package io.bidmachine.rendering.model

class AdPhaseParams(val animationParams: Map<AnimationEventType, AnimationParams>)
