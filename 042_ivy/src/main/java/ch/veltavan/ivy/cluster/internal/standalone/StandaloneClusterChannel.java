/*
 * Serves as the cluster channel for a server with no peers. Every send is dropped, no receiver is
 * kept, and the execution context methods have no effect.
 */
package ch.veltavan.ivy.cluster.internal.standalone;

import ch.veltavan.ivy.cluster.restricted.ClusterMessage;
import ch.veltavan.ivy.cluster.restricted.ClusterResponse;
import ch.veltavan.ivy.cluster.restricted.IClusterChannel;
import ch.veltavan.ivy.cluster.restricted.IClusterChannelMessageReceiver;
import ch.veltavan.util.context.IExecutionContext;

import java.util.List;

import org.jgroups.Address;
import org.jgroups.util.RspList;

public final class StandaloneClusterChannel implements IClusterChannel {

  /**
   * An empty list means no node answered.
   */
  @Override
  public <R extends ClusterResponse> List<R> sendMessageAndWaitForResponses(ClusterMessage message) {
    // do nothing
    return List.of();
  }

  @Override
  public <R extends ClusterResponse> RspList<R> sendMessageToAllExceptMySelf(ClusterMessage message) {
    // An empty response list has no errors or timeouts.
    return new RspList<>();
  }

  @Override
  public void sendMessage(ClusterMessage message) {
    // do nothing
  }

  /**
   * Because registrations are ignored, no receiver is ever called through this channel.
   */
  @Override
  public void registerMessageReceiver(Class<? extends ClusterMessage> clazz, IClusterChannelMessageReceiver messageReceiver) {
    //do nothing
  }

  @Override
  public void unregisterMessageReceiver(Class<? extends ClusterMessage> clazz) {
    //do nothing
  }

  @Override
  public void addMessageReceiverExecutionContext(IExecutionContext executionEnvironment) {
    //do nothing
  }

  @Override
  public void removeMessageReceiverExecutionContext(IExecutionContext executionEnvironment) {
    //do nothing
  }

  /**
   * There is no network endpoint, so the address is null; callers must handle null here.
   */
  @Override
  public Address getAddress() {
    return null;
  }
}
