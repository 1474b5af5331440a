/*
 * Computes the start and end alpha and translation values for an ad element's appear and disappear
 * animations, implementing AnimationStateSource from the element's own parameters. For Appear, the
 * initial state is the element's configured opacity and layout translation, and the final state
 * comes from the configured style. For Disappear, the initial state comes from the style with the
 * direction inverted, and the final state is the view's current state. Slide offsets are derived
 * from the element's anchored side, its margins and its size relative to the parent.
 */
package io.bidmachine.rendering.internal.animation

import android.view.View
import io.bidmachine.rendering.model.AdElementParams
import io.bidmachine.rendering.model.AnimationDirectionType
import io.bidmachine.rendering.model.AnimationEventType
import io.bidmachine.rendering.model.AnimationStyleType
import io.bidmachine.rendering.model.ElementLayoutParams
import io.bidmachine.rendering.model.SideType

/**
 * hiddenAtStart forces alpha 0 whenever currentState is used as the fallback or end state.
 */
internal class ElementAnimationStateProvider(
    private val params: AdElementParams,
    private val hiddenAtStart: Boolean,
) : AnimationStateSource {

    override fun getInitialState(view: View, eventType: AnimationEventType): AnimationState {
        val context = view.context
        val elementLayoutParams = params.elementLayoutParams
        return when (eventType) {
            AnimationEventType.Appear -> {
                // Opacity defaults to 1 when the appearance parameters leave it null.
                AnimationState(
                    alpha = params.appearanceParams.opacity ?: 1f,
                    translationXPx = elementLayoutParams.getTranslationXPx(context),
                    translationYPx = elementLayoutParams.getTranslationYPx(context),
                )
            }
            AnimationEventType.Disappear -> {
                val animParams = params.animationParams[eventType]
                val style = animParams?.style
                // The configured direction is inverted, so a disappearing element starts from the
                // side opposite to its configured entry direction.
                val direction = animParams?.directionOrDefault?.inverted()
                return resolveStyleState(
                    view = view,
                    params = elementLayoutParams,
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
                // The Appear end state is the styled state (faded or slid) rather than the resting
                // layout state.
                resolveStyleState(
                    view = view,
                    params = params.elementLayoutParams,
                    style = style,
                    direction = direction,
                )
            }
            // With hiddenAtStart set, this end state has alpha 0 but keeps the view's current
            // translation.
            AnimationEventType.Disappear -> currentState(view)
        }
    }

    /**
     * Fade zeroes alpha and keeps the current translation. Slide needs a direction. Any other
     * style, a null style or missing animation params all fall back to currentState.
     */
    private fun resolveStyleState(
        view: View,
        params: ElementLayoutParams,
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
        AnimationStyleType.Slide -> direction?.let {
            resolveSlideState(view, params, it)
        } ?: currentState(view)
        else -> currentState(view)
    }

    /**
     * Builds the slide offset in pixels from the element's declared size and margins, or from its
     * measured size when no positive size is declared.
     */
    private fun resolveSlideState(
        view: View,
        params: ElementLayoutParams,
        direction: AnimationDirectionType,
    ): AnimationState {
        val context = view.context
        val parent = view.parent as? View
        val marginLeft = params.getMarginLeftPx(context)
        val marginRight = params.getMarginRightPx(context)
        val marginTop = params.getMarginTopPx(context)
        val marginBottom = params.getMarginBottomPx(context)
        val width = params.getWidthPx(context)
        val height = params.getHeightPx(context)
        // Measurement is skipped when both declared dimensions are positive, or when the view has
        // already been measured in both dimensions.
        if ((width > 0 && height > 0) || (view.measuredWidth != 0 && view.measuredHeight != 0)) {
            // Ok
        } else {
            // Size is unknown yet: temporarily show the view and re-measure the parent
            val visibility = view.visibility
            // Measure the parent while the view is VISIBLE so the view gets real dimensions, then
            // restore the saved visibility. Without a parent nothing is measured and the sizes
            // stay 0.
            view.visibility = View.VISIBLE
            parent?.apply {
                measure(
                    View.MeasureSpec.makeMeasureSpec(measuredWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(measuredHeight, View.MeasureSpec.EXACTLY),
                )
            }
            view.visibility = visibility
        }
        // A declared size wins. For example, a declared width of 0 with a measured width of 240
        // gives 240.
        val measuredWidthPx = if (width > 0) width.toFloat() else view.measuredWidth.toFloat()
        val measuredHeightPx = if (height > 0) height.toFloat() else view.measuredHeight.toFloat()
        var translationXPx = params.getTranslationXPx(context)
        var translationYPx = params.getTranslationYPx(context)
        // Without a View parent, the element's own size is used as the parent size.
        val parentWidth = parent?.measuredWidth?.toFloat() ?: measuredWidthPx
        val parentHeight = parent?.measuredHeight?.toFloat() ?: measuredHeightPx

        when (direction) {
            // Only the horizontal axis changes here. For example, with a Left side, a parent width
            // of 1000 and marginLeft 20, translationX is 980.
            AnimationDirectionType.Left -> when (SideTypeResolver.getHorizontalSide(params)) {
                SideType.Left -> translationXPx = parentWidth - marginLeft
                SideType.Right -> translationXPx = measuredWidthPx - marginRight
                // Parent width 1000 and element width 200 give (1000 + 200) / 2 = 600.
                SideType.CenterX -> translationXPx = (parentWidth + measuredWidthPx) / 2
                else -> {
                    // Nothing
                }
            }
            AnimationDirectionType.Right -> when (SideTypeResolver.getHorizontalSide(params)) {
                // Element width 200 and marginLeft 20 give -220, so the element sits fully past
                // its left edge.
                SideType.Left -> translationXPx = -measuredWidthPx - marginLeft
                SideType.Right -> translationXPx = -parentWidth - marginRight
                SideType.CenterX -> translationXPx = -(parentWidth + measuredWidthPx) / 2
                else -> {
                    // Nothing
                }
            }
            else -> {
                // Nothing
            }
        }
        // The vertical axis is resolved separately. Left and Right directions keep the layout
        // translationY, and Top and Bottom keep the layout translationX.
        when (direction) {
            AnimationDirectionType.Top -> when (SideTypeResolver.getVerticalSide(params)) {
                SideType.Top -> translationYPx = parentHeight - marginTop
                SideType.Bottom -> translationYPx = measuredHeightPx - marginBottom
                SideType.CenterY -> translationYPx = (parentHeight + measuredHeightPx) / 2
                else -> {
                    // Nothing
                }
            }
            AnimationDirectionType.Bottom -> when (SideTypeResolver.getVerticalSide(params)) {
                SideType.Top -> translationYPx = -measuredHeightPx - marginTop
                SideType.Bottom -> translationYPx = -parentHeight + marginBottom
                SideType.CenterY -> translationYPx = -(parentHeight + measuredHeightPx) / 2
                else -> {
                    // Nothing
                }
            }
            else -> {
                // Nothing
            }
        }
        // Sliding keeps the view's current alpha and ignores hiddenAtStart.
        return AnimationState(
            alpha = view.alpha,
            translationXPx = translationXPx,
            translationYPx = translationYPx,
        )
    }

    /**
     * Used as the fallback state and as the Disappear end state.
     */
    private fun currentState(view: View) = AnimationState(
        alpha = if (hiddenAtStart) 0f else view.alpha,
        translationXPx = view.translationX,
        translationYPx = view.translationY,
    )

}
