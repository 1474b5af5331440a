package com.moloco.sdk.internal.publisher.nativead.model

import android.net.Uri
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.errors.AssetRenderError
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.VastAd

/**
 * Contains prepared native ad assets for rendering.
 *
 * Organizes successfully prepared assets and tracks failed assets.
 *
 * @property data Map of data assets, keyed by asset ID.
 * @property images Map of image assets, keyed by asset ID.
 * @property titles Map of title assets, keyed by asset ID.
 * @property videos Map of video assets, keyed by asset ID.
 * @property failedAssets List of failed assets with their respective errors.
 */
data class PreparedNativeAssets(
    val data: Map<Int, PreparedAsset.PreparedDataAsset>,
    val images: Map<Int, PreparedAsset.PreparedImageAsset>,
    val titles: Map<Int, PreparedAsset.PreparedTitleAsset>,
    val videos: Map<Int, PreparedAsset.PreparedVideoAsset>,
    val failedAssets: List<Pair<NativeAdResponse.Asset, AssetRenderError>>,
) {

    /**
     * Combined map of all successfully prepared assets.
     *
     * - Initialized on first access.
     * - Includes [data], [images], [titles], and [videos].
     */
    val allAssets: Map<Int, PreparedAsset> by lazy {
        // Map addition lets later maps win on a shared key, so an ID present in both images and
        // videos keeps only the video. For example, data {1}, images {2}, titles {3} and videos
        // {2} combine to three entries, and entry 2 is the video asset.
        data + images + titles + videos
    }

    /**
     * Returns the value of a data asset.
     *
     * @param assetId The ID of the data asset.
     * @return The asset's value, or null if not found.
     */
    fun getDataValue(assetId: Int): String? {
        // Returns null both for an unknown ID and for an ID that belongs to another asset kind,
        // since each getter reads only its own map.
        return data[assetId]?.value
    }

    /**
     * Returns the URI of an image asset.
     *
     * @param assetId The ID of the image asset.
     * @return The asset's URI, or null if not found.
     */
    fun getImageUri(assetId: Int): Uri? {
        // The URI comes from precaching, so it points at the cached copy rather than the asset URL
        // from the response.
        return images[assetId]?.precachedAssetUri
    }

    /**
     * Returns the text of a title asset.
     *
     * @param assetId The ID of the title asset.
     * @return The asset's text, or null if not found.
     */
    fun getTitleText(assetId: Int): String? {
        return titles[assetId]?.text
    }

    /**
     * Returns the VAST ad of a video asset.
     *
     * @param assetId The ID of the video asset.
     * @return The asset's VAST ad, or null if not found.
     */
    fun getVideoAd(assetId: Int): VastAd? {
        // Failed assets never appear in these maps; a video that failed preparation is found in
        // failedAssets, and this returns null for it.
        return videos[assetId]?.vastAd
    }
}
