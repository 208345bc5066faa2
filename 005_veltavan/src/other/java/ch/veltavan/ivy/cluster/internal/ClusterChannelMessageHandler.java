/*
 * Handles requests that arrive through the JGroups dispatcher. Each payload is routed by its exact
 * runtime class to the registered receiver, runs inside the registered execution contexts, and its
 * response goes back to the sender. A payload with no receiver, or one that is not a
 * ClusterMessage, is dropped and answered with null. The receiver registry, execution contexts,
 * ready flag and UDP flag are all set through ClusterChannel.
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

import lombok.SneakyThrows;

import org.jgroups.Address;
import org.jgroups.Message;
import org.jgroups.blocks.RequestHandler;

class ClusterChannelMessageHandler implements RequestHandler {

  private static final Logger LOGGER = Logger.getLogger(ClusterChannelMessageHandler.class);

  /**
   * Lookup uses msg.getClass(), so a subclass of a registered message class finds no receiver.
   */
  private final Map<Class<? extends ClusterMessage>, IClusterChannelMessageReceiver> receivers = new HashMap<>();
  private final ExecutionContextContainer executionContexts = new ExecutionContextContainer();

  @MInclude private final OperationExecutionCounter receiveMessages =
    new OperationExecutionCounter("receiveMessages", "Number of messages received from other cluster nodes", "process", "received message");
  @MInclude private final EventCounter receiveErrors =
    new EventCounter("receiveErrors", "Number of errors while processing received messages from other cluster node.");

  private boolean isReady;
  private boolean isUdp;

  @Override
  @SneakyThrows
  public Object handle(Message message) {
    try (var span = Span.open().instance(() -> new ClusterResponseSpan(message, isUdp))) {
      try {
        var result = handleInSpan(message);
        span.result(result);
        return result;
      } catch (RuntimeException ex) {
        span.error(ex);
        throw ex;
      }
    }
  }

  private ClusterResponse handleInSpan(Message message) {
    Object payload = message.getObject();
    LOGGER.debug("Received message " + payload);
    if (payload instanceof ClusterMessage msg) {
      IClusterChannelMessageReceiver receiver = receivers.get(msg.getClass());
      if (receiver == null) {
        // Before the node is ready, a missing receiver is expected and logged only at debug level;
        // after that it is logged as a warning.
        if (isReady) {
          LOGGER.warn("Discard message because no receiver installed " + msg);
        } else {
          LOGGER.debug("Discard message because node is not ready " + msg);
        }
        // The sender gets null as this node's reply.
        return null;
      }
      return receive(receiver, msg, message.getSrc());
    }
    LOGGER.warn("Discard message because message is not a ClusterMessage " + payload);
    return null;
  }

  /**
   * callInContext runs the receiver inside the registered execution contexts. The context passed
   * to the receiver carries the sender's address.
   */
  private ClusterResponse receive(IClusterChannelMessageReceiver receiver, ClusterMessage payload,
          Address sender) {
    OperationExecutionCounter.StopWatch watch = receiveMessages.start();
    try {
      ClusterResponse response = executionContexts.callInContext(() -> {
        IClusterChannelMessageReceiver.ClusterMessageContext clusterMessageContext = new IClusterChannelMessageReceiver.ClusterMessageContext(
                sender);
        return receiver.receive(payload, clusterMessageContext);
      });
      // The elapsed time is read before the finally block stops the watch.
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug("Send response [message={0}, response={1}, time={2}]", payload, response,
                watch.getTimeInNanoSeconds());
      }
      return response;
    } catch (Exception ex) {
      LOGGER.error("Receiver has thrown exception", ex);
      receiveErrors.increase();
      // Wrapping checked exceptions in a RuntimeException lets handle, which catches only
      // RuntimeException, record them on the span and rethrow them. The sender's
      // filterFailingResponses then logs and drops that reply.
      throw new RuntimeException(ex);
    } finally {
      watch.stop();
    }
  }

  void registerMessageReceiver(Class<? extends ClusterMessage> clazz,
          IClusterChannelMessageReceiver messageReceiver) {
    receivers.put(clazz, messageReceiver);
  }

  void unregisterMessageReceiver(Class<? extends ClusterMessage> clazz) {
    receivers.remove(clazz);
  }

  void addExecutionContext(IExecutionContext executionContext) {
    executionContexts.addExecutionContext(executionContext);
  }

  void removeExecutionContext(IExecutionContext executionContext) {
    executionContexts.removeExecutionContext(executionContext);
  }

  public ExecutionContextContainer getExecutionContexts() {
    return executionContexts;
  }

  public void ready(boolean ready) {
    isReady = ready;
  }

  public boolean udp() {
    return isUdp;
  }

  public void udp(boolean udp) {
    this.isUdp = udp;
  }
}
