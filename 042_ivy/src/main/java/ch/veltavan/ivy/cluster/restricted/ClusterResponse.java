package ch.veltavan.ivy.cluster.restricted;

import java.io.Serializable;

/**
 * Response send via the ivy cluster using {@link IClusterChannel#sendMessageAndWaitForResponses(ClusterMessage)}. Clients have 
 * to provide an implementation of this response.
 */
public interface ClusterResponse extends Serializable
{
}
