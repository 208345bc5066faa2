package ch.veltavan.ivy.cluster.restricted;

import java.io.Serializable;

/**
 * Message send via the ivy cluster using {@link IClusterChannel#sendMessage(ClusterMessage)}. Clients have 
 * to provide an implementation of this message.
 */
public interface ClusterMessage extends Serializable
{
}
