// Stand-in for BidMachine rendering SDK enum AnimationDirectionType: the direction of a slide, and its opposite.
package io.bidmachine.rendering.model

enum class AnimationDirectionType {
    Left,
    Right,
    Top,
    Bottom;

    fun inverted(): AnimationDirectionType = when (this) {
        Left -> Right
        Right -> Left
        Top -> Bottom
        Bottom -> Top
    }
}
