/*
 * Checked exception carrying only a message.
 */
package p.haeg.adnetwork;

public class SdkException extends Exception{

    public SdkException(String message){
        super(message);
    }

    /**
     * Only the no-argument form is overridden to print nothing; the Throwable overloads taking a
     * stream or writer still print.
     */
    @Override
    public void printStackTrace() {
       //no action
    }
}
