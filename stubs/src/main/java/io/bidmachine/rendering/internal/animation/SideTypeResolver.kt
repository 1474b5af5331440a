// Stand-in for BidMachine rendering SDK object SideTypeResolver: the horizontal and vertical side an element is
// laid out against.
package io.bidmachine.rendering.internal.animation

import io.bidmachine.rendering.model.ElementLayoutParams
import io.bidmachine.rendering.model.SideType

object SideTypeResolver {
    fun getHorizontalSide(params: ElementLayoutParams): SideType = params.horizontalSide ?: SideType.CenterX

    fun getVerticalSide(params: ElementLayoutParams): SideType = params.verticalSide ?: SideType.CenterY
}
