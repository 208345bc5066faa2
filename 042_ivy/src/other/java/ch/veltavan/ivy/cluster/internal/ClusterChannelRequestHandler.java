/*
 * Handles incoming JGroups requests by sending each one to the receiver registered for its exact
 * message class and returning that receiver's response. handle wraps the work in a tracing span.
 * handleInSpan then answers fixed responses for messages from this node, for contents that are not
 * request messages and for types with no receiver. receive runs the receiver inside the registered
 * execution contexts, times each call and turns any Exception it throws into an exception
 * response. The owner sets isReady, which decides whether a missing receiver gets an unknown-type
 * or a not-ready answer.
 */
package ch.veltavan.ivy.cluster.internal;

import ch.veltavan.ivy.cluster.internal.trace.ClusterIndicationSpan;
import ch.veltavan.ivy.cluster.restricted.ClusterChannelRequestMessage;
import ch.veltavan.ivy.cluster.restricted.ClusterChannelResponseMessage;
import ch.veltavan.ivy.cluster.restricted.IClusterChannelMessageReceiver;
import ch.veltavan.ivy.trace.Span;
import ch.veltavan.log.Logger;
import ch.veltavan.util.callable.ExecutionContextContainer;
import ch.veltavan.util.callable.IExecutionContext;

import com.axonivy.jmx.MInclude;
import com.axonivy.jmx.util.EventCounter;
import com.axonivy.jmx.util.OperationExecutionCounter;

import java.util.HashMap;
import java.util.Map;

import org.jgroups.Address;
import org.jgroups.Message;
import org.jgroups.blocks.RequestHandler;

final class ClusterChannelRequestHandler implements RequestHandler
{
  private static final Logger LOGGER = Logger.getPackageLogger(ClusterChannelRequestHandler.class);

  /**
   * The key is the exact runtime class, so a subclass of a registered class finds no receiver.
   */
  private final Map<Class<? extends ClusterChannelRequestMessage>, IClusterChannelMessageReceiver> receivers = new HashMap<>();
  private final ExecutionContextContainer executionContexts = new ExecutionContextContainer();
  private final ClusterChannel clusterChannel;
  private boolean isReady; // do only answer if ready to be able to throw exceptions on sender side while node is initialized
  
  /**
   * Counters exposed through the annotation for management monitoring.
   */
  @MInclude
  private final OperationExecutionCounter receiveMessages = new OperationExecutionCounter("receiveMessages", "Number of messages received from other cluster nodes", "process", "received message");
  @MInclude
  private final EventCounter receiveErrors = new EventCounter("receiveErrors", "Number of errors while processing received messages from other cluster node.");
  
  ClusterChannelRequestHandler(ClusterChannel clusterChannel)
  {
    this.clusterChannel = clusterChannel;
  }

  @Override
  public Object handle(final Message message)
  {
    // Try-with-resources closes the span even when handling throws; the result is recorded only on
    // a normal return.
    try(var span = Span.open(() -> new ClusterIndicationSpan(message)))
    {
      Object result = handleInSpan(message);
      span.result(result);
      return result;
    }
  }

  private Object handleInSpan(final Message message)
  {
    Object indication = message.getObject();
    LOGGER.debug("Received indication [indication={0}]", new Object[] {indication});

    Address address = clusterChannel.getAddress();
    // Messages whose source is this node are answered with the not-for-me response. While the
    // address is still null, this check is skipped.
    if ((address != null) && address.equals(message.getSrc()))
    {
      return ClusterChannelResponseMessage.NOT_FOR_ME_RESPONSE_MESSAGE;
    }
    if (!(indication instanceof ClusterChannelRequestMessage clusterChannelMessage))
    {
      return unknownRequestType(message, indication);
    }

    IClusterChannelMessageReceiver receiver = receivers.get(clusterChannelMessage.getClass());
    if (receiver == null)
    {
      return noReceiver(message, clusterChannelMessage);
    }
    return receive(receiver, message, clusterChannelMessage);
  }

  private Object receive(IClusterChannelMessageReceiver receiver, Message message,
          ClusterChannelRequestMessage indication)
  {
    // The watch starts before the receiver call and stops in finally, so failed calls are timed as
    // well.
    OperationExecutionCounter.StopWatch watch = receiveMessages.start();
    try
    {
      // Every registered execution context wraps the receiver call; the cast assumes the receiver
      // returns a response message.
      ClusterChannelResponseMessage confirmation = (ClusterChannelResponseMessage) executionContexts.callInContext(() -> receiver.receive(message.getSrc(), indication));
      if (LOGGER.isDebugEnabled())
      {
        LOGGER.debug("Send confirmation [indication={0}, confirmation={1} lasts={2}]",
                new Object[] {indication, confirmation, watch.getTimeInNanoSeconds()});
      }
      return confirmation;
    }
    catch (Exception ex)
    {
      // Only Exception is caught, so Errors still propagate. The caught exception is logged,
      // counted and sent back so the sender sees the failure.
      LOGGER.error("Message receiver has thrown exception", ex);
      receiveErrors.increase();
      return ClusterChannelResponseMessage.createExceptionResponseMessage(ex);
    }
    finally
    {
      watch.stop();
    }
  }

  private static Object unknownRequestType(Message message, Object indication)
  {
    LOGGER.warn("Message was not handled because content is of wrong type [message={0}, request={1}]", new Object[] {message, indication});
    return ClusterChannelResponseMessage.UNKNOWN_REQUEST_TYPE_RESPONSE_MESSAGE;
  }

  private Object noReceiver(Message message, ClusterChannelRequestMessage indication)
  {
    // For example, before setIsReady(true) an unregistered type gets NOT_READY with no warning;
    // afterwards it gets UNKNOWN_REQUEST_TYPE and a warning is logged.
    if (isReady)
    {
      LOGGER.warn("Message was not handled because no receiver is registered for the content type [message={0}, request={1}", new Object[] {message, indication});
      return ClusterChannelResponseMessage.UNKNOWN_REQUEST_TYPE_RESPONSE_MESSAGE;
    }
    return ClusterChannelResponseMessage.NOT_READY_RESPONSE_MESSAGE;
  }

  public void setIsReady(boolean isReady)
  {
    this.isReady = isReady;
  }  
  
  void registerMessageReceiver(Class<? extends ClusterChannelRequestMessage> clazz, IClusterChannelMessageReceiver messageReceiver)
  {
    // A second registration for the same class replaces the earlier receiver.
    receivers.put(clazz, messageReceiver);
  }

  void unregisterMessageReceiver(Class<? extends ClusterChannelRequestMessage> clazz)
  {
    receivers.remove(clazz);
  }

  void addExecutionContext(IExecutionContext executionContext)
  {
    executionContexts.addExecutionContext(executionContext);
  }

  void removeExecutionContext(IExecutionContext executionContext)
  {
    executionContexts.removeExecutionContext(executionContext);
  }
  
  public ExecutionContextContainer getExecutionContexts()
  {
    return executionContexts;
  }
}
