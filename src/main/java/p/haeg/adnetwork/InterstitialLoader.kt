package p.haeg.adnetwork

import com.mibefen.sdk.engine.adformat.AdDataType
import com.mibefen.sdk.engine.adformat.AdFormat
import com.pubmatic.sdk.openwrap.core.POBBidEvent
import org.json.JSONObject
import java.lang.ref.WeakReference

class InterstitialLoader(private val adFormat: AdFormat): BaseAdInfo<Any>() {

    private var jsonData:JSONObject? = null
    private var vastContent:String? = null
    private var mraidContent:String? = null
    private var bidInfo: HeaderBiddingProperties? = null
    private var creativeId: String = ""
    private var renderType: CreativeType = CreativeType.UNKNOWN
    private var dataType: AdDataType = AdDataType.UNKNOWN

    override fun setAdView(adView: WeakReference<Any>) {
        // Binds only while creativeId is blank, so a bid with a creative id is kept. A bid without
        // one leaves it blank, and a later call rebinds. A reference that is cleared or holds
        // another type is skipped.
        if (creativeId.isBlank() && AdUtils.isClassLoadable("com.pubmatic.sdk.openwrap.core.POBBidEvent")){
            val adObject = adView.get() as? POBBidEvent ?: return
            adObject.bid?.let {
                bidInfo = HeaderBiddingProperties(
                    biddingName = it.partnerName,
                    vendorName = "openWrap",
                    cpm = it.price,
                    currency = "USD",
                    creativeId = it.creativeId
                )
                creativeId = it.creativeId ?: ""
                renderType = if (it.isVideo) CreativeType.VIDEO else CreativeType.HTML
                val content = it.renderableContent
                // The match ignores case and also accepts one space after "<". Null content falls
                // to the MRAID branch, leaving mraidContent null.
                if (content != null && (content.startsWith("<VAST", true) || content.startsWith("< VAST", true))){
                    dataType = AdDataType.VAST
                    vastContent = content
                } else {
                    dataType = AdDataType.MRAID
                    mraidContent = content
                }
            }


        }
    }

    /**
     * Returns the MRAID markup from setAdView, or null.
     */
    override fun getSdkVersion(): String? {
        return mraidContent
    }

    /**
     * Returns the VAST markup from setAdView, or null.
     */
    override fun getBundleId(): String? {
        return vastContent
    }



    override fun getAdDataType(): AdDataType {
        return dataType
    }

    override fun getFormat(): CreativeType {
        return renderType
    }

    override fun getName(): String {
        return creativeId
    }

    /**
     * creativeId, bidInfo and the types survive release, so a bound bid is not rebound.
     */
    override fun release() {
        mraidContent = null
        vastContent = null
        jsonData = null
    }

    override fun destroy() {

    }
    override fun getData(): JSONObject? {
        return jsonData
    }

    override val adDataProvider: HeaderBiddingProperties?
        get() = bidInfo


}
