// Stand-in for Bigo Ads SDK class Ad: a served ad of a slot, its creative id and markup (adm); show() reports an
// impression to its interaction listener.
package sg.bigo.ads.api;

public abstract class Ad {
    private final String slotId;
    private final String creativeId;
    private final String adm;
    private AdInteractionListener interactionListener;

    protected Ad(String slotId, String creativeId, String adm) {
        this.slotId = slotId;
        this.creativeId = creativeId;
        this.adm = adm;
    }

    public String getSlotId() { return slotId; }

    public String getCreativeId() { return creativeId; }

    public void setAdInteractionListener(AdInteractionListener listener) { this.interactionListener = listener; }

    public void show() {
        if (interactionListener == null) return;
        // Shows nothing here: only the opened and then impression callbacks fire, where the Bigo
        // SDK displays the ad itself.
        interactionListener.onAdOpened();
        interactionListener.onAdImpression();
    }

    public void destroy() { interactionListener = null; }
}
