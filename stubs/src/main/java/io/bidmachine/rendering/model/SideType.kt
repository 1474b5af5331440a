// Stand-in for BidMachine rendering SDK enum SideType: the side of its parent an element is laid out against.
package io.bidmachine.rendering.model

enum class SideType {
    Left,
    Right,
    CenterX,
    Top,
    Bottom,
    CenterY,
}
