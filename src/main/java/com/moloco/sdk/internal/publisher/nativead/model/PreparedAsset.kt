package com.moloco.sdk.internal.publisher.nativead.model

import android.net.Uri
import com.moloco.sdk.xenoss.sdkdevkit.android.adrenderer.internal.vast.render.VastAd

/**
 * Base class for prepared native ad assets.
 *
 * Represents assets (e.g., image, video, text) prepared for rendering.
 *
 * @property originAsset The original [NativeAdResponse.Asset].
 * @property assetId The asset ID extracted from [originAsset].
 * @property required Whether the asset is required, extracted from [originAsset].
 */
sealed class PreparedAsset(val originAsset: NativeAdResponse.Asset) {
    /**
     * Copied once at construction so keyed lookups in PreparedNativeAssets use the same ID as the
     * origin asset.
     */
    val assetId = originAsset.assetId
    val required = originAsset.required

    /**
     * A prepared image asset.
     *
     * @property originAsset The original [NativeAdResponse.Asset.ImageAsset].
     * @property precachedAssetUri The URI of the precached image.
     */
    class PreparedImageAsset(originAsset: NativeAdResponse.Asset.ImageAsset, val precachedAssetUri: Uri) : PreparedAsset(originAsset)

    /**
     * A prepared title asset.
     *
     * @property originAsset The original [NativeAdResponse.Asset.TitleAsset].
     * @property text The title text.
     */
    class PreparedTitleAsset(originAsset: NativeAdResponse.Asset.TitleAsset) : PreparedAsset(originAsset) {
        /**
         * Read from the typed origin asset at construction; the base class only exposes the
         * general Asset type, so the typed value is kept here.
         */
        val text: String = originAsset.text
    }

    /**
     * A prepared data asset.
     *
     * @property originAsset The original [NativeAdResponse.Asset.DataAsset].
     * @property value The data value.
     */
    class PreparedDataAsset(originAsset: NativeAdResponse.Asset.DataAsset) : PreparedAsset(originAsset) {
        /**
         * Kept as a property for the same reason as the title text, so callers need no cast back
         * to DataAsset.
         */
        val value: String = originAsset.value
    }

    /**
     * A prepared video asset.
     *
     * @property originAsset The original [NativeAdResponse.Asset.VideoAsset].
     * @property vastAd The parsed VAST ad for video rendering.
     */
    class PreparedVideoAsset(originAsset: NativeAdResponse.Asset.VideoAsset, val vastAd: VastAd) : PreparedAsset(originAsset)
}
