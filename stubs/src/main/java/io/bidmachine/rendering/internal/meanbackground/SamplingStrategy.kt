// Stand-in for BidMachine rendering SDK class SamplingStrategy: how many pixels to sample for an area of a given size.
package io.bidmachine.rendering.internal.meanbackground

sealed class SamplingStrategy {
    abstract fun sample(width: Int, height: Int, max: Int): Int

    /** Scales the sample down in steps as the area grows beyond the reference size. */
    class StepSampling(private val referenceSizePx: Int) : SamplingStrategy() {
        override fun sample(width: Int, height: Int, max: Int): Int {
            val longest = maxOf(width, height)
            if (longest <= referenceSizePx || referenceSizePx <= 0) return max
            return maxOf(1, max * referenceSizePx / longest)
        }

        override fun toString(): String = "StepSampling(referenceSizePx=$referenceSizePx)"
    }
}
