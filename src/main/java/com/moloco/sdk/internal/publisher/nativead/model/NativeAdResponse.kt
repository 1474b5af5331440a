package com.moloco.sdk.internal.publisher.nativead.model

/**
 * Represents a native ad response.
 *
 * @property responseId The response ID.
 * @property assets A list of ad assets (e.g., images, videos, text).
 * @property link The primary interaction link (click URL, tracker URLs).
 * @property impressionTrackerUrls List of impression tracking URLs.
 * @property eventTrackers List of event trackers.
 */
class NativeAdResponse(
    val responseId: String?,
    val assets: List<Asset>,
    val link: Link?,
    val impressionTrackerUrls: List<String>,
    val eventTrackers: List<EventTracker>,
    val fallbackUrl: String?,
) {

    /**
     * Represents a native ad asset.
     *
     * @property assetId The asset ID.
     * @property required Whether the asset is required.
     */
    sealed class Asset(
        val assetId: Int,
        val required: Boolean,
    ) {

        /**
         * Represents an image asset.
         *
         * @property imageType The image type.
         * @property url The image URL.
         * @property width The image width.
         * @property height The image height.
         */
        class ImageAsset(
            assetId: Int,
            required: Boolean,
            val imageType: Int?,
            val url: String,
            val width: Int?,
            val height: Int?,
        ) : Asset(assetId, required)

        /**
         * Represents a title asset.
         *
         * @property text The title text.
         * @property length The text length.
         */
        class TitleAsset(
            assetId: Int,
            required: Boolean,
            val text: String,
            val length: Int?,
        ) : Asset(assetId, required)

        /**
         * Represents a data asset.
         *
         * @property dataType The data type.
         * @property maxLength The maximum text length.
         * @property value The data value.
         */
        class DataAsset(
            assetId: Int,
            required: Boolean,
            val dataType: Int?,
            val maxLength: Int?,
            val value: String,
        ) : Asset(assetId, required)

        /**
         * Represents a video asset.
         *
         * @property vastTag The VAST XML tag.
         */
        class VideoAsset(
            assetId: Int,
            required: Boolean,
            val vastTag: String,
        ) : Asset(assetId, required)
    }

    /**
     * Represents a link in the ad response.
     *
     * @property url The click-through URL.
     * @property clickTrackerUrls A list of click tracking URLs.
     */
    class Link(
        val url: String,
        val clickTrackerUrls: List<String>,
        val fallbackUrl: String?
    )

    /**
     * Represents an event tracker in the ad response.
     *
     * @property eventType The event type.
     * @property method The tracking method.
     * @property url The tracking URL, if any.
     */
    class EventTracker(
        val eventType: Int,
        val method: Int,
        val url: String?,
    )
}
