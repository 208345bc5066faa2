package ch.veltavan.ivy.cluster.restricted;

import org.jgroups.Address;

/**
 * The returned response is what the sender gets back in its list from
 * sendMessageAndWaitForResponses.
 */
public interface IClusterChannelMessageReceiver
{
  /**
   * Receives a cluster message.
   * 
   * @param message the received messages
   * @param context the context of the received messages
   * @return the response to send to the sender of the message
   */
  ClusterResponse receive(ClusterMessage message, ClusterMessageContext context);

  /**
   * Receives a cluster channel request in the older form: sender address and request message.
   */
  default ClusterResponse receive(Address sender, ClusterChannelRequestMessage message)
  {
    return receive(message, new ClusterMessageContext(sender));
  }
  
  /**
   * The context of a cluster message
   *
   * @param sender the message sender
   */
  public record ClusterMessageContext(Object sender)
  {
  }
}
