package ch.veltavan.ivy.cluster.restricted;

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
   * The context of a cluster message
   *
   * @param sender the message sender
   */
  public record ClusterMessageContext(Object sender)
  {
  }
}
