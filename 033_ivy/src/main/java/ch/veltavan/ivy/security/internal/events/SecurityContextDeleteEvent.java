package ch.veltavan.ivy.security.internal.events;

/**
 * An event that is thrown if a security context gets deleted
 */
public class SecurityContextDeleteEvent
{

}
