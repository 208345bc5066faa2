package ch.veltavan.ivy.cm.cluster.impl;

import java.util.Locale;

/**
 * Sets the cached value of one string content object in one locale.
 */
public record InvalidateAppCmsPayloadString(String uri, Locale locale, String value) implements InvalidateAppCmsPayload
{
}
