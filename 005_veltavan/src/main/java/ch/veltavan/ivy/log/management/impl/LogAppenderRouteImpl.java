/*
 * Immutable record of one appender route as the service computes it. inheritedFrom stays null for
 * appenders attached to the logger itself.
 */
package ch.veltavan.ivy.log.management.impl;

import ch.veltavan.ivy.log.management.LogAppenderRoute;

public record LogAppenderRouteImpl(
    String appenderName,
    boolean inherited,
    String threshold,
    String inheritedFrom) implements LogAppenderRoute
{
}
