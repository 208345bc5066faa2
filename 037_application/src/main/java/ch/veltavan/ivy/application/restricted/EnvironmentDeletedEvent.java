/*
 * Event with no fields or methods, so its type alone carries the meaning.
 */
package ch.veltavan.ivy.application.restricted;

public class EnvironmentDeletedEvent {

}
