/*
 * Abstract base for cluster request messages; the protected constructor allows only subclasses.
 */
package ch.veltavan.ivy.cluster.restricted;

public abstract class ClusterChannelRequestMessage extends ClusterChannelMessage implements ClusterMessage
{

  protected ClusterChannelRequestMessage()
  {
  }
}
