package ch.veltavan.ivy.cm.cluster.impl;

/**
 * Invalidates the cache of the file content objects.
 */
public record InvalidateAppCmsPayloadFiles() implements InvalidateAppCmsPayload
{
}
