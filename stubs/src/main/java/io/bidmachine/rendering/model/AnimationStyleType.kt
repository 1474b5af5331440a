// Stand-in for BidMachine rendering SDK enum AnimationStyleType: how an element animates.
package io.bidmachine.rendering.model

enum class AnimationStyleType {
    None,
    Fade,
    Slide,
}
