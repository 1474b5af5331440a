/*
 * Three outcome codes, with getValues returning a fresh array in declaration order.
 */
package p.haeg.adnetwork;

public enum ResultCode {
    SUCCESS,
    FAILURE,
    FAILURE_AND_STOP;

    public static ResultCode[] getValues() {
        return new ResultCode[]{
            SUCCESS,
            FAILURE,
            FAILURE_AND_STOP
        };
    }
}
