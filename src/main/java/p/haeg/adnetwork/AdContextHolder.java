/*
 * Holds the per-impression state of one ad, such as ids, sizes, SDK and format identities, markup,
 * bid and blocking details, and turns it into the JSON payloads sent for different events.
 * Environment values such as the API key, user agent, package name and A/B-test fields come from
 * the AppConfig and AppContext singletons through updateContextWithDefaults. Three constructors
 * always run it, the boolean one on request, and reloadDefaults repeats it. Callers fill
 * ad-specific fields through setters such as setAdParams, setBlockingInfo and
 * setHeaderBidProperties before calling a builder. Several builders start from
 * buildTimeEventParams, which nests buildContentJson under "meta".
 */
package p.haeg.adnetwork;

import android.net.Uri;
import android.text.TextUtils;

import com.mibefen.sdk.engine.AdSdk;
import com.mibefen.sdk.engine.adformat.AdDataType;
import com.mibefen.sdk.engine.adformat.AdFormat;
import com.mibefen.sdk.engine.features.clickthreshold.ClickThresholdData;
import com.mibefen.unity.mediation.AHUnityMediators;

import java.util.Arrays;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdContextHolder{

    /**
     * Fixed for the life of the object and read by every builder that reports an impression id, so
     * a copy made without an explicit id reports a different one.
     */
    public final UUID impressionId;
    public String adUnitId;
    public String adUid;
    public Integer height;
    public Integer width;
    public String genCid;
    public String configJs;
    public String advertiser;
    public String apiKey;
    public String userAgent;
    public String hostname;
    public String clientVersion;
    public String unityVersion;
    public String location;
    public String cdn;
    /**
     * When this object has a ge_vast_content key, builders send that value under vast_content
     * instead of the whole object.
     */
    public JSONObject content;
    /**
     * Holds only URLs that addUrls could parse with a host.
     */
    public JSONArray urls;
    public String tag;
    public String accountType;
    public String html;
    /**
     * Sent as is_ebda by buildTimeEventParams, separately from ebdaEnabled, which goes out as
     * isEBDA.
     */
    public boolean ebdaFlag;
    public String eventValue;
    public boolean ebdaEnabled;
    public boolean afcEnabled;
    public String lineItem;
    /**
     * Reloaded from the block list holder's bdTs entry each time the defaults are refreshed.
     */
    public Long bidTimestamp;
    public String queryId;
    //bid details
    public String bidDomain;
    public String bidCreativeId;
    public Integer rdType;
    public String blockingListVersion;
    public String ruleId;
    //header bidding
    public String headerBidder;
    public String headerBidVendor;
    public Double headerBidCpm;
    public String headerBidCurrency;
    public String headerBidCid;
    //additional params
    public String sdkTestId;
    public String sdkTestGroup;
    public Long sdkTestAgeHours;
    public Long sdkTestStartTimestamp;
    public Long sdkLastTimeRequest;
    public String creativeId;
    public String customImp;
    public String customParam1;
    public String customParam2;
    public String customParam3;
    public String adData;
    public String biddingId;
    public String order;
    public AdSdk mediator;
    public AdSdk adNetwork;
    public AdFormat adFormat;
    public AdFormat parentAdFormat;
    public AdType2 adFormatCounter;
    public String destination;
    /**
     * Its enum name, lowercased, becomes the type key in buildJsonForConfig.
     */
    public ErrorReason adType;
    /**
     * transient keeps this field and active out of Java serialization; both start at fixed
     * defaults instead.
     */
    public transient AdDataType adDataType = AdDataType.UNKNOWN;
    public transient boolean active = false;
    /**
     * Sent as ygIds inside meta, and only when set.
     */
    public JSONArray yieldGroupIds;
    public JSONObject extras;
    public JSONObject revenueData;

    /**
     * With false, the environment fields such as apiKey and userAgent stay null until
     * reloadDefaults or updateContextWithDefaults is called.
     */
    public AdContextHolder(boolean autoUpdateSdkConfig) {
        impressionId = UUID.randomUUID();

        if (autoUpdateSdkConfig) {
            updateContextWithDefaults();
        }
    }

    /**
     * Defaults are loaded after the unit id and network are set, so getCreativeId can hash them
     * together with genCid and hostname right away.
     */
    public AdContextHolder(String adUnitId, AdSdk adNetwork) {
        impressionId = UUID.randomUUID();
        this.adUnitId = adUnitId;
        this.adNetwork = adNetwork;
        updateContextWithDefaults();
    }

    /**
     * Gives the copy a fresh random impression id.
     */
    public AdContextHolder(AdContextHolder other) {
        this(other, UUID.randomUUID());
    }

    /**
     * Copies only the ad identity, format, markup, location and header-bid fields. Advertiser,
     * line item, order, bid and blocking details, adData and adType start out null. The JSON
     * objects and arrays are assigned rather than copied, so both holders refer to the same
     * content and urls instances. Environment fields are reloaded rather than copied.
     */
    public AdContextHolder(AdContextHolder other, UUID impressionId) {
        this.impressionId = impressionId;
        creativeId = other.creativeId;
        adUnitId = other.adUnitId;
        queryId = other.getQueryId();
        width = other.width;
        height = other.height;
        adFormat = other.adFormat;
        parentAdFormat = other.parentAdFormat;
        adFormatCounter = other.adFormatCounter;
        mediator = other.mediator;
        adNetwork = other.adNetwork;
        biddingId = other.biddingId;
        tag = other.tag;
        html = other.html;
        content = other.content;
        urls = other.urls;
        location = other.location;
        headerBidder = other.headerBidder;
        headerBidVendor = other.headerBidVendor;
        headerBidCpm = other.headerBidCpm;
        headerBidCurrency = other.headerBidCurrency;
        headerBidCid = other.headerBidCid;
        updateContextWithDefaults();
    }

    public void setAdType(ErrorReason adType) {
        this.adType = adType;
    }

    public void setContentJson(JSONObject content) {
        this.content = content;
    }

    public void setAdNetwork(AdSdk sdk) {
        this.adNetwork = sdk;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setAdData(String adData) {
        // Oversized ad data is trimmed before it is reported
        if(adData != null && adData.length() > 409600) {
            // The cut point is 51200 characters short of the full length. A 500000-character
            // string is cut at 448800, while one of exactly 409600 characters is kept whole.
            adData = AdUtils.safeSubstring(adData, 0, adData.length() - 51200);
        }
        this.adData = adData;
    }

    public void setBiddingId(String biddingId) {
        this.biddingId = biddingId;
    }

    public void addUrls(Set<String> urls) {
        this.urls = new JSONArray();
        for (String url : urls) {
            try {
                Uri uri = Uri.parse(url);
                if (uri.getHost() != null) {
                    this.urls.put(url);
                }
            } catch (Exception e) {
                MibeFenLog.ignore(e);
            }
        }
    }

    /**
     * Builds the meta object that the event builders nest. With org.json, putting a null value
     * removes the key, so unset fields such as destination or customImp are simply absent. The
     * advertiser name falls back from advertiser to headerBidder and then to the network name. adv
     * and dn always carry the same value.
     */
    public final JSONObject buildContentJson() throws JSONException {
        JSONObject ob = new JSONObject();

        ob.put("adup", adUnitId);
        ob.put("w", width);
        ob.put("h", height);
        ob.put("ua", userAgent);
        ob.put("isEBDA", ebdaEnabled);
        ob.put("isAfc", afcEnabled);
        ob.put("dcid", getCreativeId());
        ob.put("dest", destination);

        if(yieldGroupIds != null) {
            ob.put("ygIds", yieldGroupIds);
        }

        if (mediator != null) {
            ob.put("mt", mediator.getId());
            ob.put("mv", resolveSdkId(mediator));
        }

        if (adNetwork != null) {
            ob.put("man", adNetwork.getId());
            ob.put("manv", resolveSdkId(adNetwork));

            if(!TextUtils.isEmpty(advertiser)) {
                ob.put("adv", advertiser);
                ob.put("dn", advertiser);
            } else if(!TextUtils.isEmpty(headerBidder)) {
                ob.put("adv", headerBidder);
                ob.put("dn", headerBidder);
            } else {
                // Locale.US keeps the uppercase network name independent of the device language,
                // so a Turkish locale, for example, does not produce a dotted capital I.
                ob.put("adv", adNetwork.getName().toUpperCase(Locale.US));
                ob.put("dn", adNetwork.getName().toUpperCase(Locale.US));
            }

            ob.put("target_sdk", adNetwork.getDisplayName());

        }

        if (!TextUtils.isEmpty(adUid)) {
            ob.put("aduid", adUid);
        }

        ob.put("custom_imp",customImp);
        ob.put("cust1",customParam1);
        ob.put("cust2",customParam2);
        ob.put("cust3",customParam3);

        if(adFormat != null) {
            ob.put("adf", adFormat.getId());
        }

        if(parentAdFormat != null) {
            ob.put("padf", parentAdFormat.getId());
        }

        if(adFormatCounter != null) {
            ob.put("adfc", adFormatCounter.getTypeId());
        }

        ob.put("i", AppContext.INSTANCE.getSessionUuid());
        ob.put("l",hostname);
        ob.put("p_ver", clientVersion);
        ob.put("data",adData);

        if (AdSdkManager.instance.getPublisherConfig() != null) {
            // A missing or empty adNetworks list is reported as the literal [ALL]; otherwise the
            // list's toString output is sent.
            ob.put("monitoredAdNetworks", AdSdkManager.instance.getPublisherConfig().adNetworks() == null || AdSdkManager.instance.getPublisherConfig().adNetworks().isEmpty() ? "[ALL]" : AdSdkManager.instance.getPublisherConfig().adNetworks().toString());
            ob.put("monitoredSpecificAdNetworks", AdSdkManager.instance.getPublisherConfig().adNetworkAdapterDescriptions());
            ob.put("debugMode", AdSdkManager.instance.getPublisherConfig().getDebugConfig() != null && AdSdkManager.instance.getPublisherConfig().getDebugConfig().isDebug());
        }
        ob.put("config_ver", configJs);
        ob.put("biddingId", biddingId);

        return ob;
    }

    /**
     * Collects identity, versions and environment fields plus the nested meta object. Both c_ver
     * and s_ver carry the SDK version constant. A JSONException stops at the failing put, and the
     * partly filled builder is still returned.
     */
    public JsonBuilder buildJsonForConfig() {
        JsonBuilder job = new JsonBuilder(true,true);
        try {
            if (mediator != null) {
                job.put("mt", mediator.getId());
                job.put("mv", resolveSdkId(mediator));
            }

            if (adNetwork != null) {
                job.put("man", adNetwork.getId());
                job.put("manv", resolveSdkId(adNetwork));
            }

            if(adFormat != null) {
                job.put("adf", adFormat.getId());
            }

            if(parentAdFormat != null) {
                job.put("padf", parentAdFormat.getId());
            }

            if(adFormatCounter != null) {
                job.put("adfc", adFormatCounter.getTypeId());
            }
            job.put("type", adType.name().toLowerCase(Locale.US));
            job.put("ua",userAgent);
            job.put("ts",System.currentTimeMillis());
            job.put("c_ver","2.34.0");
            job.put("u_ver",unityVersion);
            job.put("key",apiKey);
            job.put("s_ver","2.34.0");
            job.put("w_type","android-sdk");
            job.put("meta",buildContentJson());
            job.put("imp",impressionId);
            job.put("at",accountType);
            job.put("site",hostname);
            job.put("loc",location);
            job.put("cdn",cdn);
            job.put("qid",queryId);
            job.put("isc",AppConfig.INSTANCE.getBlockListConfig().getIscFlag().get());
            job.put("bdTs",bidTimestamp);
            job.put("sdkTestId",sdkTestId);
            job.put("sdkTestGroup",sdkTestGroup);
            job.put("sdkTestAgeInHours", sdkTestAgeHours);
            job.put("sdkTestStartTimestamp", sdkTestStartTimestamp);
            job.put("sdkLastTimeRequest", sdkLastTimeRequest);
        } catch (JSONException e) {
            MibeFenLog.ignore(e);
        }
        return job;
    }

    /**
     * If parentAdFormat is null, getId throws, the catch logs it, and the builder comes back
     * without padf or adf. A null adFormat alone drops only adf.
     */
    public JsonBuilder buildAdvertiserJson() {
        JsonBuilder job = new JsonBuilder(true,true);
        try {
            job.put("key",apiKey);
            job.put("pimp", AppContext.INSTANCE.getSessionUuid());
            job.put("adv",advertiser);
            job.put("w_type","android-sdk");
            job.put("c_ver","2.34.0");
            job.put("padf", parentAdFormat.getId());
            job.put("adf", adFormat.getId());
        } catch (Exception e) {
            MibeFenLog.ignore(e);
        }
        return job;
    }

    /**
     * Overwrites the environment fields from shared config each time it runs, so values assigned
     * directly to these fields are lost on reload. A/B-test fields are written only while a test
     * is active; otherwise they keep whatever they held before.
     */
    public final void updateContextWithDefaults() {
        apiKey = AdSdkManager.instance.getPublisherConfig() != null ? AdSdkManager.instance.getPublisherConfig().getApiKey() : null;
        bidTimestamp = AppConfig.INSTANCE.getBlockListHolder().getLong("bdTs");
        accountType = AppConfig.INSTANCE.getBlockListHolder().getString("accountType");
        cdn = AppConfig.INSTANCE.getBlockListHolder().getString("cdn");
        userAgent = AppContext.INSTANCE.getUserAgent();
        hostname = AppContext.INSTANCE.getAppPackageName();
        clientVersion = AppContext.INSTANCE.getAppVersionName();
        genCid =  AppConfig.INSTANCE.getSdkConfigHolder().getString("gen_cid");
        configJs = AppConfig.INSTANCE.getSdkConfigHolder().getString("config_js");

        String unityVersion = null;

        // The class check keeps AHUnityMediators from being touched when the Unity mediation
        // classes are not on the classpath, where the call would fail to load. unityVersion then
        // stays null.
        if (AdUtils.isClassLoadable("com.mibefen.unity.mediation.AHUnityMediators")) {
            unityVersion = AHUnityMediators.getUnityVersion();
        }
        this.unityVersion = unityVersion;

        if (AppConfig.INSTANCE.getAbTestingConfig() != null && AppConfig.INSTANCE.getAbTestingConfig().isAbTestActive()) {
            sdkTestId = AppConfig.INSTANCE.getAbTestingConfig().getTestId();
            sdkTestGroup = AppConfig.INSTANCE.getAbTestingConfig().getTestGroup();
            sdkTestAgeHours = AppConfig.INSTANCE.getAbTestingConfig().getTestAgeInHours();
            sdkTestStartTimestamp = AppConfig.INSTANCE.getAbTestingConfig().getTestStartTimestamp();
            sdkLastTimeRequest = AppConfig.INSTANCE.getAbTestingConfig().getLastTimeRequest();
        }
    }

    /**
     * Drops the ad's markup, content and URLs once its request is done with them.
     */
    public void release() {
        // Builders that read these three fields see null after this call.
        html = null;
        content = null;
        urls = null;
    }

    public void reloadDefaults() {
        updateContextWithDefaults();
    }

    public void active(boolean active) {
        this.active = active;
    }
    public void adDataType(AdDataType adDataType) {
        this.adDataType = adDataType;
    }
    public void creativeId(String creativeId) {
        this.creativeId = creativeId;
    }

    public void adUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getTag() {
        return tag;
    }

    public void eventValue(String eventValue) {
        this.eventValue = eventValue;
    }

    public void queryId(String queryId) {
        this.queryId = queryId;
    }

    public void location(String location) {
        this.location = location;
    }

    public void mediator(AdSdk mediator) {
        this.mediator = mediator;
    }

    public void adFormat(AdFormat adFormat) {
        this.adFormat = adFormat;
    }

    public void adFormatCounter(AdType2 adFormatCounter) {
        this.adFormatCounter = adFormatCounter;
    }

    public void parentAdFormat(AdFormat adFormat) {
        this.parentAdFormat = adFormat;
    }

    /**
     * Returns an empty string for null, otherwise the adapter version reported by the default
     * AdSdkManager2 instance. The mv and manv keys carry this value.
     */
    public final String resolveSdkId(AdSdk sdk) {
        return sdk == null ? "" : AdSdkManager2.getDefaultInstance().getAdapterVersion(sdk);
    }

    /**
     * A null size leaves width and height untouched. setAdParams also writes both, so whichever
     * call comes later wins.
     */
    public void buildThresholdParams(AdDimensions size) {
        if (size == null) {
            return;
        }
        width = size.getWidth();
        height = size.getHeight();
    }

    /**
     * Overwrites every listed field, even with null when the filter data lacks a value; only a
     * null argument changes nothing. adUid takes the filter data's ad unit id and is separate from
     * adUnitId.
     */
    public void setAdParams(AdFilterData params) {
        if (params == null) {
            return;
        }
        advertiser = params.getAdvertiserId();
        adUid = params.getAdUnitId();
        width = params.getWidth();
        height = params.getHeight();
        lineItem = params.getLineItemId();
        creativeId = params.getCreativeId();
        order = params.getOrderId();
        customImp = params.getCustImp();
        customParam1 = params.getCust1();
        customParam2 = params.getCust2();
        customParam3 = params.getCust3();
    }

    /**
     * These fields feed the bdmn, bcid, blVer, rdType and r keys in buildMonitorJson when the ad
     * was not dropped.
     */
    public void setBlockingInfo(BlockingInfo info) {
        if (info == null) {
            return;
        }
        bidDomain = info.getBidDomain();
        bidCreativeId = info.bidCreativeId;
        blockingListVersion = info.blockingListVersion;
        rdType = info.rdType;
        ruleId = info.ruleId;
    }

    public void setExtras(JSONObject extras) {
        this.extras = extras;
    }

    /**
     * A non-empty bidder name enables the hb keys in buildTimeEventParams and serves as the
     * advertiser fallback in buildContentJson.
     */
    public void setHeaderBidProperties(HeaderBiddingProperties properties) {
        if (properties == null) {
            return;
        }
        headerBidder = properties.getBiddingName();
        headerBidVendor = properties.getVendorName();
        headerBidCpm = properties.getCpm();
        headerBidCurrency = properties.getCurrency();
        headerBidCid = properties.getCreativeId();
    }


    /**
     * If buildTimeEventParams throws, the empty builder created first is returned. Only
     * INTERSTITIAL and REWARDED parent formats get an eventType; any other format is sent without
     * one. isSilent follows the A/B config only when the click threshold manager reports this
     * format loaded, and is false otherwise. For Unity ads, html and tag are removed after being
     * added.
     */
    public JsonBuilder buildClickThresholdParams(ClickThresholdData.ClickThresholdItem item) {
        JsonBuilder params = new JsonBuilder(true,true);
        try {
            params = buildTimeEventParams();
            buildTagHtmlAndContentJson(params);

            if (parentAdFormat != null) {
                switch (parentAdFormat) {
                    case INTERSTITIAL:
                        params.put("eventType", AdSettingType.INTERSTITIAL_CLICKS_THRESHOLD_BLOCKING.getValue());
                        break;
                    case REWARDED:
                        params.put("eventType", AdSettingType.REWARDED_CLICKS_THRESHOLD_BLOCKING.getValue());
                        break;
                }

                if (AdSdkManager.instance.getClickThresholdManager().isLoaded(parentAdFormat)) {
                    params.put("isSilent", AppConfig.INSTANCE.getAbTestingConfig().isSilent());
                } else {
                    params.put("isSilent", false);
                }
            }

            // eventValue bundles the configured click count, the minimum display time and the
            // clicks actually made.
            JSONObject eventValue = new JSONObject();
            eventValue.put("clicks", item.getNumberOfUserClicks());
            eventValue.put("minDisplayTime", item.getMinDisplayTime());
            eventValue.put("actualNumberOfClicks", item.getActualNumberOfClicks());

            params.put("eventValue", eventValue);

            if (adNetwork != null) {
                if (adNetwork == AdSdk.UNITY) {
                    params.remove("html");
                    params.remove("tag");
                }
            }

        } catch (JSONException e) {
            MibeFenLog.ignore(e);
        }
        return params;
    }

    /**
     * Has the same shape as buildClickThresholdParams, but uses the time-limit event types, lets
     * the timer tracker decide isSilent, and sends the raw timeLimit number as eventValue.
     */
    public JsonBuilder buildTimeLimitParams(long timeLimit) {
        JsonBuilder params = new JsonBuilder(true,true);
        try {
            params = buildTimeEventParams();
            buildTagHtmlAndContentJson(params);

            if (parentAdFormat != null) {
                switch (parentAdFormat) {
                    case INTERSTITIAL:
                        params.put("eventType", AdSettingType.INTERSTITIAL_TIME_LIMIT.getValue());
                        break;
                    case REWARDED:
                        params.put("eventType", AdSettingType.REWARDED_TIME_LIMIT.getValue());
                        break;
                }

                if (AdSdkManager.instance.getTimerTracker().isLoaded(parentAdFormat)) {
                    params.put("isSilent", AppConfig.INSTANCE.getAbTestingConfig().isSilent());
                } else {
                    params.put("isSilent", false);
                }
            }

            params.put("eventValue", timeLimit);

            if (adNetwork != null) {
                if (adNetwork == AdSdk.UNITY) {
                    params.remove("html");
                    params.remove("tag");
                }
            }

        } catch (JSONException e) {
            MibeFenLog.ignore(e);
        }
        return params;
    }

    /**
     * Starts from buildTimeLimitParams with the incident's timeout, so eventType stays the
     * time-limit type. It then recomputes isSilent using the high-CPM limiter, replaces the
     * numeric eventValue with an object, and sets b to false and hc to true.
     */
    public JsonBuilder buildHighCpmParams(HighCpmMonitor.HighCpmIncidentInfo highCpmInfo) {
        JsonBuilder params = new JsonBuilder(true,true);
        try {
            params = buildTimeLimitParams(highCpmInfo.getTimeout());

            if (parentAdFormat != null) {
                if (AdSdkManager.instance.getHighCpmLimiter().isLoaded(parentAdFormat)) {
                    params.put("isSilent", AppConfig.INSTANCE.getAbTestingConfig().isSilent());
                } else {
                    params.put("isSilent", false);
                }
            }

            JSONObject eventValue = new JSONObject();
            eventValue.put("timeout", highCpmInfo.getTimeout());
            eventValue.put("highCpmThreshold", highCpmInfo.getHighCpmLimit());
            eventValue.put("revenue", highCpmInfo.getRevenue());
            eventValue.put("currency", highCpmInfo.getCurrency());

            params.put("eventValue", eventValue);
            params.put("b", false);
            params.put("hc", true);

        } catch (JSONException e) {
            MibeFenLog.ignore(e);
        }
        return params;
    }

    /**
     * Base payload for event reports; it passes JSONException to the caller instead of catching
     * it. Header-bid keys appear only when headerBidder is non-empty, and mt, man, adf, padf and
     * adfc only when their sources are non-null. ts is read at build time, so two builds from one
     * holder differ there.
     */
    public final JsonBuilder buildTimeEventParams() throws JSONException {
        JsonBuilder params = new JsonBuilder(true,true);
        params.put("key", apiKey);
        params.put("imp",impressionId);
        params.put("w_type","android-sdk");
        params.put("s_ver","2.34.0");
        params.put("u_ver",unityVersion);
        params.put("at",accountType);
        params.put("site",hostname);
        params.put("loc",location);
        params.put("cdn",cdn);
        params.put("isc",AppConfig.INSTANCE.getBlockListConfig().getIscFlag().get());
        params.put("pimp", AppContext.INSTANCE.getSessionUuid());
        params.put("meta",buildContentJson());

        params.put("ts",System.currentTimeMillis());
        params.put("qid",queryId);
        params.put("c_ver","2.34.0");
        params.put("cid", getCreativeId());
        params.put("li", lineItem);
        params.put("isEBDA", ebdaEnabled);
        params.put("is_ebda",ebdaFlag);
        params.put("bdTs",bidTimestamp);
        params.put("ord",order);
        if(!TextUtils.isEmpty(headerBidder)) {
            params.put("hbBidder",headerBidder);
            params.put("hbVendor",headerBidVendor);
            params.put("hbCid",headerBidCid);
            params.put("hbCpm",headerBidCpm);
            params.put("hbCurrency",headerBidCurrency);
        }
        if (mediator != null) {
            params.put("mt", mediator.getId());
            params.put("mv", resolveSdkId(mediator));
        }

        if (adNetwork != null) {
            params.put("man", adNetwork.getId());
            params.put("manv", resolveSdkId(adNetwork));
        }

        if(adFormat != null) {
            params.put("adf", adFormat.getId());
        }

        if(parentAdFormat != null) {
            params.put("padf", parentAdFormat.getId());
        }

        if(adFormatCounter != null) {
            params.put("adfc", adFormatCounter.getTypeId());
        }

        params.put("sdkTestId",sdkTestId);
        params.put("sdkTestGroup",sdkTestGroup);
        params.put("sdkTestAgeInHours", sdkTestAgeHours);
        params.put("sdkTestStartTimestamp", sdkTestStartTimestamp);
        params.put("sdkLastTimeRequest", sdkLastTimeRequest);

        return params;
    }

    /**
     * Adds markup to an existing builder. When content has ge_vast_content, only that value is
     * sent, under vast_content, and the content key is left out.
     */
    public final void buildTagHtmlAndContentJson(JsonBuilder params) throws JSONException {
        params.put("tag", tag);
        params.put("html", html);
        params.put("urls", urls);
        if(content != null && content.has("ge_vast_content")) {
            params.put("vast_content",content.get("ge_vast_content"));
        } else {
            params.put("content",content);
        }
    }

    /**
     * Reports an autoplay-sound event. eventValue is added only when non-empty. A JSONException
     * from buildTimeEventParams leaves the empty builder as the result.
     */
    public JsonBuilder buildJson() {
        JsonBuilder job = new JsonBuilder(true,true);
        try {
            job = buildTimeEventParams();
            buildTagHtmlAndContentJson(job);
            job.put("eventType", AdSettingType.AUTOPLAY_SOUND.getValue());
            if(!TextUtils.isEmpty(eventValue)) {
                job.put("eventValue",eventValue);
            }
        } catch (JSONException e) {
            MibeFenLog.ignore(e);
        }
        return job;
    }

    /**
     * With tagOnly, tag falls back to html when empty. html is added only when requested, when
     * both strings are non-null, and when their combined length is under 409600, so a
     * 1000-character tag plus 408600 of html makes exactly 409600 and is left out. Without
     * tagOnly, content or vast content is sent instead. A dropped ad gets r=sample and no bid
     * details; otherwise r carries ruleId. is mirrors dropped.
     */
    public final JsonBuilder buildMonitorJson(boolean includeHtml, boolean dropped, boolean tagOnly) throws JSONException {
        JsonBuilder job = buildTimeEventParams();
        if(tagOnly) {
            if(TextUtils.isEmpty(tag)) {
                job.put("tag", html);
            } else {
                job.put("tag", tag);
            }
            if (includeHtml) {
                if(html != null && tag != null && html.length()+tag.length() < 409600) {
                    job.put("html", html);
                }
            }
            job.put("urls",urls);
        } else {
            if(content != null && content.has("ge_vast_content")) {
                job.put("vast_content",content.get("ge_vast_content"));
            } else {
                job.put("content",content);
            }
        }

        if (dropped) {
            job.put("r", "sample");
        } else {
            job.put("bdmn", bidDomain);
            job.put("bcid", bidCreativeId);
            job.put("blVer", blockingListVersion);
            job.put("rdType", rdType);
            job.put("r", ruleId);
        }
        job.put("is", dropped);
        return job;
    }

    /**
     * The three flags choose whether the session id, impression id and creative id are included.
     * Unlike the event builders, it sends the wrapper type under platform and does not nest meta.
     * JSONException goes to the caller.
     */
    public JsonBuilder buildDataJson(boolean includeSessionId, boolean includeImpressionId, boolean includeCreativeId, String dataStructureType, JSONObject data) throws JSONException {
        JsonBuilder job = new JsonBuilder(true,true);
        job.put("key",apiKey);
        job.put("platform","android-sdk");
        job.put("adup",adUnitId);
        job.put("ua",userAgent);
        if (includeSessionId) {
            job.put("pimp", AppContext.INSTANCE.getSessionUuid());
        }
        if (includeImpressionId) {
            job.put("imp_id", impressionId);
        }
        if (includeCreativeId) {
            job.put("creative_id", getCreativeId());
        }
        job.put("hostname", hostname);
        job.put("client_ver", clientVersion);
        job.put("sdk_ver", "2.34.0");
        job.put("u_ver", unityVersion);
        job.put("config_ver", configJs);
        job.put("w", width);
        job.put("h", height);

        if(adFormat != null) {
            job.put("adf", adFormat.getId());
        }

        if(parentAdFormat != null) {
            job.put("padf", parentAdFormat.getId());
        }

        if(adFormatCounter != null) {
            job.put("adfc", adFormatCounter.getTypeId());
        }

        if (mediator != null) {
            job.put("mt", mediator.getId());
            job.put("mv", resolveSdkId(mediator));
        }

        if (adNetwork != null) {
            job.put("man", adNetwork.getId());
            job.put("manv", resolveSdkId(adNetwork));
        }

        job.put("sdkTestId",sdkTestId);
        job.put("sdkTestGroup",sdkTestGroup);
        job.put("sdkTestAgeInHours", sdkTestAgeHours);
        job.put("sdkTestStartTimestamp", sdkTestStartTimestamp);
        job.put("sdkLastTimeRequest", sdkLastTimeRequest);
        job.put("data_schema_ver", "1.2.0");
        job.put("data_structure_type", dataStructureType);
        job.put("data", data);
        return job;
    }

    /**
     * Here c_ver holds the host app's version name, whereas other builders send the SDK version
     * constant under c_ver. abt_ver is fixed at 1.
     */
    public JsonBuilder getGeneralConfigValidateJson() {
        JsonBuilder job = new JsonBuilder(true,true);
        try {
            job.put("ua",userAgent);
            job.put("key",apiKey);
            job.put("wrapper_type","android-sdk");
            job.put("hostname", hostname);
            job.put("s_ver","2.34.0");
            job.put("c_ver",clientVersion);

            job.put("sdkTestId",sdkTestId);
            job.put("sdkTestGroup",sdkTestGroup);
            job.put("sdkTestAgeInHours", sdkTestAgeHours);
            job.put("sdkTestStartTimestamp", sdkTestStartTimestamp);
            job.put("sdkLastTimeRequest", sdkLastTimeRequest);

            job.put("abt_ver", 1);
        } catch (Exception e) {
            MibeFenLog.ignore(e);
        }
        return job;
    }

    /**
     * Returns the base event payload, or an empty builder if building it throws.
     */
    public JsonBuilder getAdContent() {
        JsonBuilder job = new JsonBuilder(true,true);
        try {
            return buildTimeEventParams();
        } catch (JSONException e) {
            MibeFenLog.ignore(e);
        }
        return job;
    }

    /**
     * Adds b, equal to includeHtml, on top of buildMonitorJson. A JSONException from
     * buildMonitorJson leaves the empty builder as the result.
     */
    public JsonBuilder getSettingMonitorJson(boolean includeHtml, boolean dropped, boolean tagOnly) {
        JsonBuilder job = new JsonBuilder(true,true);
        try {
            job = buildMonitorJson(includeHtml, dropped, tagOnly);
            job.put("b",includeHtml);
        } catch (JSONException e) {
            MibeFenLog.ignore(e);
        }

        return job;
    }

    public AdDataType getAdDataType() {
        return adDataType;
    }

    public AdFormat getAdFormat() {
        return adFormat;
    }

    public AdSdk getAdNetwork() {
        return adNetwork;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getAdUnit() {
        return adUnitId;
    }

    public JSONObject getContentJson() {
        return content;
    }

    public boolean isActive() {
        return active;
    }

    public AdSdk getMediator() {
        return mediator;
    }

    public String getAdHtml() {
        return html;
    }

    public AdType2 getAdFormatCounter() {
        return adFormatCounter;
    }

    public AdFormat getParentAdFormat() {
        return parentAdFormat;
    }

    public UUID getImpressionId() {
        return impressionId;
    }

    public String getQueryId() {
        return queryId;
    }

    public String getLocation() {
        return location;
    }

    // Falls back to a single space when no creative id was set
    public String getDemandSourceUid() {
        // An empty creativeId is returned as is, unlike getCreativeId, which treats empty the same
        // as null.
        if (creativeId != null) {
            return creativeId;
        }
        return " ";
    }

    /**
     * A non-empty creativeId wins; without one and without a network, the result is empty.
     * Otherwise the id is AH followed by the MD5 of network, unit id, genCid and hostname
     * concatenated, so it stays the same while those four inputs do. A null genCid or hostname
     * enters the hash as the text null.
     */
    public String getCreativeId() {
        if(!TextUtils.isEmpty(creativeId)) {
            return creativeId;
        }
        if (adNetwork == null) {
            return "";
        }
        return "AH" + AdUtils.md5(String.valueOf(adNetwork)  + (adUnitId != null ? adUnitId : "")  + genCid + hostname);
    }

    public void setRevenueData(JSONObject revenueData) {
        this.revenueData = revenueData;
    }

    /**
     * Reports about this ad, such as a missing WebView, are suppressed when its advertiser is
     * whitelisted, as the ad itself is (AdEventSource.isAdSuppressed).
     */
    public boolean isWebViewReportSuppressed() {
        // Matches advertiser exactly against the ad filter config's excluded keys.
        return AppConfig.instance.getAdFilterConfig().getExcludedKeys().contains(advertiser);
    }
}
