/*
 * Lists four request outcomes; getAll returns them in declaration order in a new array on each
 * call.
 */
package p.haeg.adnetwork;

public enum RequestStatus {
    SUCCESS,
    SUCCESS_PERIODIC,
    FAILURE,
    FAILURE_AND_STOP;

    public static RequestStatus[] getAll() {
        return new RequestStatus[]{SUCCESS, SUCCESS_PERIODIC, FAILURE, FAILURE_AND_STOP};
    }
}
