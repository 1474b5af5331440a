/*
 * Holds an outcome: a success flag, the AdObjectType that produced it and a payload, all fixed at
 * construction, plus a data field that starts null and stays writable through setData.
 */
package p.haeg.adnetwork;

public class AdResult2 {
    public final boolean success;
    public final AdObjectType source;
    public final Object payload;
    public Object data;

    public AdResult2(boolean success, AdObjectType source, Object payload) {
        this.success = success;
        this.source = source;
        this.payload = payload;
    }

    public Object getPayload() {
        return payload;
    }

    public Object getData() {
        return data;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
