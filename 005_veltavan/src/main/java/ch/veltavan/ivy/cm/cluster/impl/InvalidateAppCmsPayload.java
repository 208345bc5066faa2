package ch.veltavan.ivy.cm.cluster.impl;

import java.io.Serializable;

/**
 * What an {@link InvalidateAppCmsClusterMessage} invalidates.
 */
public sealed interface InvalidateAppCmsPayload extends Serializable
        permits InvalidateAppCmsPayloadFull, InvalidateAppCmsPayloadFiles, InvalidateAppCmsPayloadString
{
}
