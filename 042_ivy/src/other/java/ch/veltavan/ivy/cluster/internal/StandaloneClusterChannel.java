/*
 * Provides the cluster channel used when no real group channel exists. Sending a message returns
 * an empty response list, registering or unregistering receivers and execution contexts does
 * nothing, and the node has no address. start and stop only write a debug log entry, so code
 * written against IClusterChannel runs unchanged on a single node.
 */
package ch.veltavan.ivy.cluster.internal;

import ch.veltavan.ivy.cluster.restricted.ClusterChannelRequestMessage;
import ch.veltavan.ivy.cluster.restricted.ClusterChannelResponseMessage;
import ch.veltavan.ivy.cluster.restricted.IClusterChannel;
import ch.veltavan.ivy.cluster.restricted.IClusterChannelMessageReceiver;
import ch.veltavan.log.Logger;
import ch.veltavan.util.callable.IExecutionContext;

import org.jgroups.Address;
import org.jgroups.util.RspList;

/**
 * Mock implementation when no channel is connected
 */
public class StandaloneClusterChannel implements IClusterChannel
{
  private static final Logger LOGGER = Logger.getPackageLogger(StandaloneClusterChannel.class);

  void start()
  {
    LOGGER.debug("Start standalone cluster channel");
  }

  void stop()
  {
    LOGGER.debug("Stop standalone cluster channel");
  }

  @Override
  public <R extends ClusterChannelResponseMessage> RspList<R> sendMessageToAllExceptMySelf(ClusterChannelRequestMessage message)
  {
    // A new empty list is returned, so callers find no responses from other nodes, since there are
    // none to reach.
    return new RspList<R>();
  }

  @Override
  public void registerMessageReceiver(Class<? extends ClusterChannelRequestMessage> privateClusterChannelMessage,
          IClusterChannelMessageReceiver messageReceiver)
  {
    // nothing to do
  }

  @Override
  public void unregisterMessageReceiver(Class<? extends ClusterChannelRequestMessage> privateClusterChannelMessage)
  {
    // nothing to do
  }

  @Override
  public void addMessageReceiverExecutionContext(IExecutionContext executionEnvironment)
  {
    // nothing to do
  }

  @Override
  public void removeMessageReceiverExecutionContext(IExecutionContext executionEnvironment)
  {
    // nothing to do
  }

  @Override
  public Address getAddress()
  {
    // With no channel there is no address, so callers must accept null here.
    return null;
  }
}
