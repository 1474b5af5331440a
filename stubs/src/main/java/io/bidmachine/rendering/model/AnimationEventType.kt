// Stand-in for BidMachine rendering SDK enum AnimationEventType: when an animation runs.
package io.bidmachine.rendering.model

enum class AnimationEventType {
    Appear,
    Disappear,
}
