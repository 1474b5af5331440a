/*
 * Declares an interface with no methods.
 */
package analytics.upload;

public interface EventListener {

}
