package ch.veltavan.ivy.cluster.restricted;

import ch.veltavan.util.context.IExecutionContext;

import java.util.List;

import org.jgroups.Address;
import org.jgroups.util.RspList;

/**
 * Messaging across the cluster nodes. Receivers are registered and removed by message class, not
 * by receiver instance. Message receivers run in the execution contexts added here.
 * sendMessageAndWaitForResponses blocks for the replies and never returns null. sendMessage
 * returns without waiting, so any responses from receivers are not seen by the caller.
 */
public interface IClusterChannel
{
  /**
   * Registers a cluster message receiver.
   * 
   * The receiver can be removed with the {@link #unregisterMessageReceiver(Class)} method.
   * 
   * @param clusterMessageType the message type to register for
   * @param messageReceiver the message receiving handled, defining what to do on received messages
   */
  void registerMessageReceiver(Class<? extends ClusterMessage> clusterMessageType, IClusterChannelMessageReceiver messageReceiver);

  /**
   * Unregisters a cluster message receiver registered via {@link #registerMessageReceiver(Class, IClusterChannelMessageReceiver)}.
   * 
   * @param clusterMessageType the message type to unregister
   */
  void unregisterMessageReceiver(Class<? extends ClusterMessage> clusterMessageType);

  /**
   * Sends a {@link ClusterMessage} via the cluster and waits for a {@link ClusterResponse}.
   * 
   * @param clusterMessage the message to send
   * @return the result, never <code>null</code>
   */
  <R extends ClusterResponse> List<R> sendMessageAndWaitForResponses(ClusterMessage clusterMessage);

  /**
   * Sends a {@link ClusterMessage} via the cluster but does not wait for responses.
   * @param clusterMessage the message to send
   */
  void sendMessage(ClusterMessage clusterMessage);

  <R extends ClusterResponse> RspList<R> sendMessageToAllExceptMySelf(ClusterMessage clusterMessage);

  /**
   * Adds a {@link ch.veltavan.util.context.IExecutionContext} to the cluster channel which will be used to run
   * message receivers.
   */
  void addMessageReceiverExecutionContext(IExecutionContext executionContext);

  /**
   * Removes a previously added message receiver execution context.
   */
  void removeMessageReceiverExecutionContext(IExecutionContext executionContext);

  /**
   * Returns the address of the current JVM.
   * 
   * @return the address of the current JVM, never <code>null</code>
   */
  Address getAddress();
}
