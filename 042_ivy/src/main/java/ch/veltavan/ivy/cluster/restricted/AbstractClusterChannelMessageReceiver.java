/*
 * Base receiver that skips cluster messages sent by this node itself and passes all others to
 * handleReceive in a subclass. Both receive entry points end in the final receive(Address, ...).
 * That method compares the sender with the current address of the cluster channel, taken from the
 * shared IClusterManager.
 */
package ch.veltavan.ivy.cluster.restricted;

import ch.veltavan.log.Logger;

import org.jgroups.Address;

public abstract class AbstractClusterChannelMessageReceiver implements IClusterChannelMessageReceiver
{

  private static final Logger LOGGER = Logger.getPackageLogger(AbstractClusterChannelMessageReceiver.class);

  protected final IClusterManager fClusterManager;

  protected AbstractClusterChannelMessageReceiver(IClusterManager clusterManager)
  {
    super();
    if (clusterManager == null)
    {
      throw new NullPointerException("clusterManager was null");
    }
    fClusterManager = clusterManager;
  }

  /**
   * This method checks if the sender address equals the address of this cluster node's channel.
   * If so, the message is not handled. Else it redirects indication to the abstract method
   * handleReceive(source,indication); {@inheritDoc}
   */
  @Override
  public final ClusterChannelResponseMessage receive(Address sender, ClusterChannelRequestMessage indicationMessage)
  {
    // While the channel has no address, no message can be recognised as its own, so every message
    // is handled.
    Address address = fClusterManager.getClusterChannel().getAddress();
    if (address != null)
    {
      if (sender == null)
      {
        // The new Exception only records the calling stack in the log. The message is still
        // handled.
        LOGGER.warn("Received message without a sender. Assume its not sent by this cluster node, and should therefore not be ignored.",
                new Exception());
      }
      else if (sender.equals(address))
      {
        return ClusterChannelResponseMessage.NOT_FOR_ME_RESPONSE_MESSAGE;
      }
    }
    return handleReceive(sender, indicationMessage);
  }

  @Override
  public ClusterResponse receive(ClusterMessage message, ClusterMessageContext context)
  {
    // Both casts throw ClassCastException unless the sender is a JGroups Address and the message
    // is a ClusterChannelRequestMessage.
    return receive((Address) context.sender(), (ClusterChannelRequestMessage) message);
  }

  protected abstract ClusterChannelResponseMessage handleReceive(Address sender, ClusterChannelRequestMessage indicationMessage);

}
