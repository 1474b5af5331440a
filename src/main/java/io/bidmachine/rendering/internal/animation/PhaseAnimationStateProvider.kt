/*
 * Computes the start and end alpha and translation values for a whole ad phase's appear and
 * disappear animations, implementing AnimationStateSource. Appear starts fully opaque with no
 * translation and ends in the state given by the configured style. Disappear starts from the
 * styled state with the direction inverted and ends in a state built from the view itself. Slide
 * offsets move the view by one full measured width or height, with no margins or parent involved.
 */
package io.bidmachine.rendering.internal.animation

import android.view.View
import io.bidmachine.rendering.model.AdPhaseParams
import io.bidmachine.rendering.model.AnimationDirectionType
import io.bidmachine.rendering.model.AnimationEventType
import io.bidmachine.rendering.model.AnimationStyleType

internal class PhaseAnimationStateProvider(
    private val params: AdPhaseParams,
) : AnimationStateSource {

    override fun getInitialState(view: View, eventType: AnimationEventType): AnimationState {
        // These fixed values do not depend on the view's current alpha or translation.
        val alpha = 1f
        val translationXPx = 0f
        val translationYPx = 0f
        return when (eventType) {
            AnimationEventType.Appear -> {
                AnimationState(
                    alpha = alpha,
                    translationXPx = translationXPx,
                    translationYPx = translationYPx,
                )
            }
            AnimationEventType.Disappear -> {
                val animParams = params.animationParams[eventType]
                val style = animParams?.style
                // The direction is inverted for Disappear, as in the element provider.
                val direction = animParams?.directionOrDefault?.inverted()
                return resolveStyleState(
                    view = view,
                    style = style,
                    direction = direction,
                )
            }
        }
    }

    override fun getFinalState(view: View, eventType: AnimationEventType): AnimationState {
        return when (eventType) {
            AnimationEventType.Appear -> {
                val animParams = params.animationParams[eventType]
                val style = animParams?.style
                val direction = animParams?.directionOrDefault
                resolveStyleState(
                    view = view,
                    style = style,
                    direction = direction,
                )
            }
            // The end state is built straight from the view through AnimationState's View
            // constructor.
            AnimationEventType.Disappear -> AnimationState(view)
        }
    }

    private fun resolveStyleState(
        view: View,
        style: AnimationStyleType?,
        direction: AnimationDirectionType?,
    ) = when (style) {
        AnimationStyleType.Fade -> {
            AnimationState(
                alpha = 0f,
                translationXPx = view.translationX,
                translationYPx = view.translationY,
            )
        }
        // A Slide with no direction, a null style or any other style all fall back to
        // AnimationState(view).
        AnimationStyleType.Slide -> direction?.let {
            resolveSlideState(view, it)
        } ?: AnimationState(view)
        else -> AnimationState(view)
    }

    private fun resolveSlideState(
        view: View,
        direction: AnimationDirectionType,
    ): AnimationState {
        // The view's measured size is used as is. An unmeasured view gives 0, so the slide offset
        // is 0.
        val measuredWidthPx = view.measuredWidth.toFloat()
        // For a measured width of 300, Left gives 300 and Right gives -300. Top and Bottom keep
        // the current translationX.
        var translationXPx = when (direction) {
            AnimationDirectionType.Left -> measuredWidthPx
            AnimationDirectionType.Right -> -measuredWidthPx
            else -> view.translationX
        }
        val measuredHeightPx = view.measuredHeight.toFloat()
        var translationYPx = when (direction) {
            AnimationDirectionType.Top -> measuredHeightPx
            AnimationDirectionType.Bottom -> -measuredHeightPx
            else -> view.translationY
        }
        return AnimationState(
            alpha = view.alpha,
            translationXPx = translationXPx,
            translationYPx = translationYPx,
        )
    }

}
