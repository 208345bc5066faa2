/*
 * Answers requests that other nodes send through the dispatcher. Each request's payload is matched
 * by its exact class to one registered receiver, which runs inside the registered execution
 * contexts, and its response is sent back as the reply. A payload that is not a ClusterMessage, or
 * one that has no receiver, is answered with null. The ready flag only changes how loudly a
 * missing receiver is logged, and the UDP flag only tags the trace span.
 */
package ch.veltavan.ivy.cluster.internal;

import ch.veltavan.ivy.cluster.internal.trace.ClusterResponseSpan;
import ch.veltavan.ivy.cluster.restricted.ClusterMessage;
import ch.veltavan.ivy.cluster.restricted.ClusterResponse;
import ch.veltavan.ivy.cluster.restricted.IClusterChannelMessageReceiver;
import ch.veltavan.ivy.trace.Span;
import ch.veltavan.log.Logger;
import ch.veltavan.util.context.ExecutionContextContainer;
import ch.veltavan.util.context.IExecutionContext;

import com.axonivy.jmx.MInclude;
import com.axonivy.jmx.util.EventCounter;
import com.axonivy.jmx.util.OperationExecutionCounter;

import java.util.HashMap;
import java.util.Map;

import org.jgroups.Address;
import org.jgroups.Message;
import org.jgroups.blocks.RequestHandler;

class ClusterChannelMessageHandler implements RequestHandler
{
  private static final Logger LOGGER = Logger.getLogger(ClusterChannelMessageHandler.class);

  /**
   * Keyed by the payload's exact runtime class, so a receiver registered for a superclass does not
   * get subclass messages; registering a class again replaces the earlier receiver.
   */
  private final Map<Class<? extends ClusterMessage>, IClusterChannelMessageReceiver> receivers;
  private final ExecutionContextContainer executionContexts;

  @MInclude
  private final OperationExecutionCounter receiveMessages = new OperationExecutionCounter(
          "receiveMessages", "Number of messages received from other cluster nodes", "process", "received message");

  @MInclude
  private final EventCounter receiveErrors = new EventCounter(
          "receiveErrors", "Number of errors while processing received messages from other cluster node.");
  
  private boolean isReady;

  private boolean isUdp;

  ClusterChannelMessageHandler()
  {
    receivers = new HashMap<>();
    executionContexts = new ExecutionContextContainer();
  }

  /**
   * The returned object is the reply to the sender; a runtime exception is recorded on the span
   * and rethrown so it reaches the dispatcher instead of being turned into a reply.
   */
  @Override
  public Object handle(Message message)
  {
    try (Span<ClusterResponse> span = Span.open(() -> new ClusterResponseSpan(message, isUdp)))
    {
      ClusterResponse result;
      try
      {
        result = handleInSpan(message);
        span.result(result);
      }
      catch (RuntimeException ex)
      {
        span.error(ex);
        throw ex;
      }
      return result;
    }
  }

  private ClusterResponse handleInSpan(Message message)
  {
    Object payload = message.getObject();
    LOGGER.debug("Received message " + payload);
    // A null payload also fails this test and is discarded with the warning.
    if (! (payload instanceof ClusterMessage msg))
    {
      LOGGER.warn("Discard message because message is not a ClusterMessage " + payload);
      return null;
    }
    
    IClusterChannelMessageReceiver receiver = receivers.get(msg.getClass());
    if (receiver == null)
    {
      // Before the node is ready a missing receiver is expected and logged only at debug level;
      // afterwards it is a warning.
      if (isReady)
      {
        LOGGER.warn("Discard message because no receiver installed " + msg);
      }
      else
      {
        LOGGER.debug("Discard message because node is not ready " + msg);
      }
      return null;
    }
    return receive(receiver, msg, message.getSrc());
  }

  /**
   * Any exception from the receiver or the contexts is logged, counted and wrapped in a
   * RuntimeException, so checked exceptions can leave handle, which declares none.
   */
  private ClusterResponse receive(IClusterChannelMessageReceiver receiver, ClusterMessage payload, Address sender)
  {
    var watch = receiveMessages.start();
    try
    {
      // The receiver gets the sender's address through the message context, and its result must be
      // a ClusterResponse or the cast throws.
      var response = (ClusterResponse) executionContexts.callInContext(
              () -> receiver.receive(payload, new IClusterChannelMessageReceiver.ClusterMessageContext(sender)));
      if (LOGGER.isDebugEnabled())
      {
        // The time is read before the finally block stops the watch, so it is the elapsed time so
        // far.
        LOGGER.debug("Send response [message={0}, response={1}, time={2}]",
                     payload, response, watch.getTimeInNanoSeconds());
      }
      return response;
    }
    catch (Exception ex)
    {
      LOGGER.error("Receiver has thrown exception", ex);
      receiveErrors.increase();
      throw new RuntimeException(ex);
    }
    finally {
      watch.stop();
    }
  }

  void registerMessageReceiver(Class<? extends ClusterMessage> clazz, IClusterChannelMessageReceiver messageReceiver)
  {
    receivers.put(clazz, messageReceiver);
  }

  void unregisterMessageReceiver(Class<? extends ClusterMessage> clazz)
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

  /**
   * Set by ClusterChannel.setIsReady; it affects only the log level used when a message has no
   * receiver.
   */
  public void ready(boolean ready)
  {
    isReady = ready;
  }

  public boolean udp() 
  {
    return isUdp;
  }

  public void udp(boolean udp)
  {
    this.isUdp = udp;
  }
  
}
