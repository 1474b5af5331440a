/*
 * Assembles the helpers that turn a View into a single Int color and starts each run through a
 * coroutine-backed task manager. detect and detectFast build the same RemoteConfigHolder with a
 * 1000 ms delay, the view, a fallback callback and a result callback. They differ only in the task
 * they wrap: AdapterException or CornerAdapterException, and the latter also gets the shared
 * CornerRects. The collector, matcher and filter are rebuilt on every call from the optional
 * background color. The task managers, logger-backed helpers and view bitmap collector are created
 * lazily and then shared, while the pool and sampling settings are built eagerly.
 */
package io.bidmachine.rendering.internal.meanbackground

import android.graphics.Color
import android.view.View
import io.bidmachine.rendering.internal.RenderingEnvironment
import io.bidmachine.rendering.internal.meanbackground.BitmapCollector.CollectResult
import io.bidmachine.rendering.utils.RenderingLoggerInstance
import io.bidmachine.util.log.LoggerInstance
import io.bidmachine.util.taskmanager.TaskManager
import io.bidmachine.util.taskmanager.coroutine.CoroutineTaskManager
import io.bidmachine.util.taskmanager.handler.BackgroundHandlerTaskManager
import io.bidmachine.util.taskmanager.handler.HandlerTaskManager
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

/**
 * The default context pairs a new SupervisorJob with the environment dispatcher, so one failing
 * child coroutine does not cancel the others under that job.
 */
class MeanBackgroundProcessor(
    private val coroutineContext: CoroutineContext =
        SupervisorJob() + RenderingEnvironment.instance().dispatcher,
    private val config: ProcessorConfig = ProcessorConfig(),
) {

    fun detect(
        view: View,
        backgroundColor: Int?,
        onFallback: () -> Unit,
        onFinished: (Int) -> Unit
    ) {
        // analyzer serves both as the task's logger and as the holder's provider. onFallback and
        // onFinished are handed over unchanged as fetchCallback and resultCallback.
        taskManager.executeSafely(
            RemoteConfigHolder<CollectResult>(
                view = view,
                delayMs = 1000,
                delay = AdapterException(
                    tracker = sampler,
                    invalidationHandler = collector,
                    bitmapCollector = createCollector(backgroundColor),
                    bitmapFilter = createFilter(backgroundColor),
                    logger = analyzer
                ),
                provider = analyzer,
                fetchCallback = onFallback,
                resultCallback = onFinished
            )
        )
    }


    fun detectFast(
        view: View,
        backgroundColor: Int?,
        onFallback: () -> Unit,
        onFinished: (Int) -> Unit
    ) {
        // Same wiring as detect, except the task is CornerAdapterException and it also receives
        // the shared cornerRects.
        taskManager.executeSafely(
            RemoteConfigHolder<CollectResult>(
                view = view,
                delayMs = 1000,
                delay = CornerAdapterException(
                    tracker = sampler,
                    invalidationHandler = collector,
                    bitmapCollector = createCollector(backgroundColor),
                    cornerRects = cornerRects,
                    bitmapFilter = createFilter(backgroundColor),
                    logger = analyzer
                ),
                provider = analyzer,
                fetchCallback = onFallback,
                resultCallback = onFinished
            )
        )
    }

    /**
     * Built per call because MatcherConfig embeds this call's background color, which may be null.
     * Blur options and the bitmap pool are shared by every collector.
     */
    private fun createCollector(
        backgroundColor: Int?,
    ) = MeanBackgroundCollector(
        coroutineContext,
        blurOptions,
        BackgroundPixelMatcher(
            BackgroundPixelMatcher.MatcherConfig(
                backgroundColor,
                config.detectorAlphaThreshold,
                config.detectorTolerance,
                config.detectorBrightnessThreshold
            )
        ),
        bitmapPool
    )

    /**
     * A null background color becomes Color.BLACK here, while the matcher keeps null and falls
     * back to alpha or brightness checks. With defaults the filter gets 512, 1 and 8.
     */
    private fun createFilter(backgroundColor: Int?) =
        MediaDownloadStates(
            MediaDownloadStates.DownloadResult(
                backgroundColor ?: Color.BLACK,
                config.dimensionsRangePx.last,
                config.sampleStepRangePx.first,
                config.sampleStepRangePx.last,
                MediaDownloadStates.DownloadResult.DownloadFailure.Fallback
            ), bitmapPool
        )

    /**
     * Lazy, so a processor that never runs a detection builds none of these.
     */
    private val taskManager: TaskManager by lazy { CoroutineTaskManager(coroutineContext) }
    /**
     * Used only to supply the handler given to the view bitmap collector below.
     */
    private val handlerTaskManager: HandlerTaskManager by lazy { BackgroundHandlerTaskManager() }
    private val logger: LoggerInstance by lazy { RenderingLoggerInstance() }

    /**
     * One instance wrapping the logger, reused by every detection.
     */
    private val analyzer: GeoEdgeEvent by lazy { GeoEdgeEvent(logger) }
    private val sampler: JsonNode by lazy { JsonNode() }
    /**
     * With defaults, imageSize is 200 and imageMaxSize is 512, taken from the two ends of
     * dimensionsRangePx.
     */
    private val collector: ViewBitmapCollector by lazy {
        ViewBitmapCollector(
            sampleSize = ViewBitmapCollector.Config(
                imageSize = config.dimensionsRangePx.first,
                imageMaxSize = config.dimensionsRangePx.last,
                imageCachePolicy = ViewBitmapCollector.Config.Mode.Default
            ),
            dependencies = RenderingEnvironment.instance(),
            handler = handlerTaskManager.getHandler()
        )
    }
    /**
     * Created eagerly and passed to every collector and filter this processor makes.
     */
    private val bitmapPool: AdBlockListener2 = DefaultBitmapPool()

    /**
     * With defaults, the maximum offset is 5 px and the maximum sample size is 25 px. Both go
     * through a StepSampling built from the upper dimension bound, 512.
     */
    private val cornerRects: CornerRects =
        CornerRects(
            CornerRects.CornerRectConfig(
                config.maxOffsetPx, config.maxSampleSizePx,
                SamplingStrategy.StepSampling(config.dimensionsRangePx.last)
            )
        )

    /**
     * Uses the same StepSampling bound as cornerRects, and a radius of 35 by default.
     */
    private val blurOptions: MeanBackgroundCollector.BlurOptions =
        MeanBackgroundCollector.BlurOptions(
            radius = Defaults.BlurRadius,
            BlurSamplingStrategy = SamplingStrategy.StepSampling(config.dimensionsRangePx.last)
        )

    /**
     * Both ends of each range are read. dimensionsRangePx.first sizes the view collector, and
     * .last feeds the filter, imageMaxSize and both sampling strategies. sampleStepRangePx.first
     * and .last go to the filter.
     */
    data class ProcessorConfig(
        val dimensionsRangePx: IntRange = Defaults.DimensionsRangePx,
        val maxOffsetPx: Int = Defaults.MaxOffsetPx,
        val maxSampleSizePx: Int = Defaults.MaxSampleSizePx,
        val sampleStepRangePx: IntRange = Defaults.SampleStepRangePx,
        val detectorAlphaThreshold: Float = Defaults.AlphaThreshold,
        val detectorTolerance: Float = Defaults.Tolerance,
        val detectorBrightnessThreshold: Float = Defaults.BrightnessThreshold,
    ) {
        override fun toString(): String =
            "Config(dimensionsRangePx=$dimensionsRangePx, maxOffsetPx=$maxOffsetPx, " +
                "maxSampleSizePx=$maxSampleSizePx, sampleStepRangePx=$sampleStepRangePx, " +
                "detectorAlphaThreshold=$detectorAlphaThreshold, detectorTolerance=$detectorTolerance, " +
                "detectorBrightnessThreshold=$detectorBrightnessThreshold)"
    }

    private object Defaults {
        val DimensionsRangePx: IntRange = 200..512
        const val MaxOffsetPx = 5
        const val MaxSampleSizePx = 25

        val SampleStepRangePx = 1..8

        /**
         * These three feed MatcherConfig: alpha is compared with ColorUtils.alphaNormalized,
         * tolerance with ColorUtils.dist, and brightness with ColorUtils.brightness.
         */
        const val AlphaThreshold = 0.01f
        const val Tolerance = 0.02f
        const val BrightnessThreshold = 0.04f

        const val BlurRadius = 35
    }
}
