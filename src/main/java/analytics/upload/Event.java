/*
 * Declares an empty abstract class; DefaultEvent extends it.
 */
package analytics.upload;

public abstract class Event {

}
