package ch.veltavan.ivy.cm.cluster.impl;

/**
 * Invalidates the whole cache of the content management system.
 */
public record InvalidateAppCmsPayloadFull() implements InvalidateAppCmsPayload
{
}
