package ch.veltavan.ivy.security.internal.context;

/**
 * Published on the event bus after a security context has been deleted.
 */
public class SecurityContextDeleteEvent {
}
