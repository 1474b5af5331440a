/*
 * Pulls creative details out of a Chartboost ad object and sorts them into MRAID, VAST or JSON
 * data. setAdView looks up a string map through the data config. It decodes the "{% adm %}" markup
 * into adMarkup or vastMarkup, or, when that key is absent, switches to JSON and recovers a
 * landing page. It then copies the ID, name, video link and description entries into fields.
 * getData returns dataJson only in the JSON case.
 */
package p.haeg.adnetwork;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.mibefen.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.mibefen.sdk.engine.adformat.AdDataType;
import com.chartboost.sdk.ads.Ad;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ChartboostAdData extends BaseAdInfo<Object> {

    public final AdDetailsConfig config;
    /**
     * Stays MRAID unless setAdView finds decoded markup that starts like XML or VAST (then VAST),
     * or finds no "{% adm %}" key (then JSON).
     */
    public AdDataType dataType = AdDataType.MRAID;
    public JSONObject dataJson;
    public String creativeId;
    public String impressionId;
    public String adMarkup;
    public String vastMarkup;
    public String videoLink;
    public String description;
    public String appName;
    public String landingPage;

    public ChartboostAdData(AdDetailsConfig config) {
        this.config = config;
    }

    @Override
    public void init() {

    }

    @Override
    public Object getData() {
        if (dataType == AdDataType.JSON) {
            return dataJson;
        }
        return null;
    }

    @Override
    public void setAdView(WeakReference<Object> refObj) {
        Object dataObj = refObj.get();
        if (dataObj == null) {
            return;
        }
        // A non-empty creativeId marks extraction as done, so later calls change nothing until
        // release clears it.
        if (creativeId == null || creativeId.isEmpty()) {
            try{
                Ad ad = (Ad) refObj.get();
                if (ad == null) {
                    return;
                }
                ReflectionResult<String> result = fetchCache(AdObjectType.UNCACHEABLE, ad);
                if (result == null)  {
                    return;
                }
                // The parent is cast to a String map unchecked; any other type throws, and the
                // catch logs it before the fields are set.
                Map<String, String> output = (Map<String, String>) result.getParent();
                if (output == null || output.isEmpty()){
                    return;
                }
                if (output.containsKey("{% adm %}")){
                    String adm = output.get("{% adm %}");
                    if (adm == null || adm.isEmpty()){
                        return;
                    }

                    String result2 = null;
                    // Only markup that is not a valid URL is decoded; a URL leaves result2 null,
                    // so neither markup field is set and dataType stays as it was.
                    if (!URLUtil.isValidUrl(adm)) {
                        String encoding = output.get("{% encoding %}");
                        result2 = ContentDecoder.INSTANCE.decodeContent(encoding, adm);
                    }
                    if (!TextUtils.isEmpty(result2)) {
                        // Markup starting with "<?xml", "<VAST" or "<vast" becomes VAST; anything
                        // else is kept as adMarkup.
                        if (result2.startsWith("<?xml")
                                || result2.startsWith("<VAST")
                                || result2.startsWith("<vast")) {
                            dataType = AdDataType.VAST;
                            vastMarkup = result2;
                        } else {
                            adMarkup = result2;
                        }
                    }
                } else {
                    dataType = AdDataType.JSON;
                    parseLandingPage(result, ad);
                }
                // A key missing from the map sets the matching field to null.
                impressionId = output.get("{% impression_id %}");
                creativeId = output.get("{% crid %}");
                appName = output.get("{% app_name %}");
                videoLink = output.get("{% video_link %}");
                description = output.get("{% description %}");
                // Runs after every field is set, including landingPage from parseLandingPage, so
                // the JSON holds the final values.
                if (dataType == AdDataType.JSON){
                    buildJson();
                }
            } catch (Exception e) {
                MibeFenLog.ignore(e);
            }
        }
    }

    @Override
    public AdDataType getAdDataType() {
        return dataType;
    }

    @Override
    public String getName() {
        // Never returns null: a null or empty creativeId gives an empty string.
        return creativeId == null || creativeId.isEmpty() ? "" : creativeId;
    }

    @Override
    public String getSdkVersion() {
        return adMarkup;
    }

    @Override
    public CreativeType getFormat() {
        // Any non-empty videoLink marks the creative as video.
        return TextUtils.isEmpty(videoLink) ? CreativeType.UNKNOWN : CreativeType.VIDEO;
    }

    @Override
    public String getBundleId() {
        return vastMarkup;
    }

    @Override
    public void release() {
        dataJson = null;
        adMarkup = null;
        creativeId = null;
        impressionId = null;
        videoLink = null;
        description = null;
        appName = null;
    }

    /**
     * Builds a new object on each call; in org.json a put with a null value leaves that key out,
     * so fields that were not found do not appear.
     */
    public final void buildJson() {
        dataJson = new JSONObject();
        try {
            dataJson.put("landingPage", landingPage);
            dataJson.put("video_link", videoLink);
            dataJson.put("creativeId", creativeId);
            dataJson.put("impressionId", impressionId);
            dataJson.put("description", description);
            dataJson.put("appName", appName);
        } catch (JSONException e) {
            MibeFenLog.ignore(e);
        }
    }

    public String getImpressionId() {
        return impressionId;
    }

    public final ReflectionResult<String> fetchCache(AdObjectType adObjectType, Object data) {
        RefStringConfigAdNetworksDetails cfg = config.getDataConfig();
        return MapSearchUtils.findFirst(adObjectType, data, cfg.getKey(), cfg.getMd());
    }

    public final void parseLandingPage(ReflectionResult<String> initialSr, Object ad) {
        ReflectionResult<String> sr = initialSr;
        try {
            RefStringConfigAdNetworksDetails cfg = config.getLandingPageConfig();
            // A first result without a path triggers a second lookup; readCachedField then reads
            // from ad, using the landing page config's md as an int.
            if (initialSr.getPath() == null || initialSr.getPath().isEmpty()) {
                sr = fetchCache(AdObjectType.UNCACHEABLE, ad);
                if (sr == null) {
                    return;
                }
            }
            Object landingObj = sr.readCachedField(ad, cfg.getMd().intValue());
            if (landingObj == null){
                return;
            }
            String landingJson = landingObj.toString();
            if (landingJson.isEmpty()){
                return;
            }

            Pattern p = Pattern.compile(cfg.getReg());
            Matcher m = p.matcher(landingJson);

            // Uses only the first regex match; with a match of "link=abc;", landingPage ends as
            // "abc", replacing the raw match assigned just before.
            if (m.find()) {
                String landing = m.group();
                landingPage = landing;
                // drop the trailing delimiter and the "link=" prefix
                landingPage = landing.substring(0,landing.length()-1).replace("link=","");
            }

        }catch (Exception e){
        }
    }

    @Override
    public void destroy() {
    }
}
