/*
 * Runs this node's side of cluster messaging over a JGroups channel. start builds and connects the
 * channel and wires in ClusterChannelMessageHandler for incoming requests and
 * ClusterChannelMembershipListener for view changes. Every outgoing call goes through send, which
 * times the dispatch, records it in a trace span and counts failures. The collecting variants then
 * drop replies from nodes that failed or stayed silent. Every method that uses the channel needs
 * start to have run first, because the channel and dispatcher stay null until then.
 */
package ch.veltavan.ivy.cluster.internal;

import ch.veltavan.ivy.cluster.internal.trace.ClusterMessageSpan;
import ch.veltavan.ivy.cluster.restricted.ClusterMessage;
import ch.veltavan.ivy.cluster.restricted.ClusterResponse;
import ch.veltavan.ivy.cluster.restricted.IClusterChannel;
import ch.veltavan.ivy.cluster.restricted.IClusterChannelMessageReceiver;
import ch.veltavan.ivy.config.IFileAccess;
import ch.veltavan.ivy.trace.Span;
import ch.veltavan.log.Logger;
import ch.veltavan.util.context.ExecutionContextContainer;
import ch.veltavan.util.context.IExecutionContext;

import com.axonivy.jmx.MBean;
import com.axonivy.jmx.MBeans;
import com.axonivy.jmx.MInclude;
import com.axonivy.jmx.util.EventCounter;
import com.axonivy.jmx.util.OperationExecutionCounter;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.jgroups.Address;
import org.jgroups.JChannel;
import org.jgroups.ObjectMessage;
import org.jgroups.blocks.MessageDispatcher;
import org.jgroups.blocks.RequestOptions;
import org.jgroups.blocks.ResponseMode;
import org.jgroups.conf.ConfiguratorFactory;
import org.jgroups.conf.ProtocolStackConfigurator;
import org.jgroups.util.Rsp;
import org.jgroups.util.RspList;

@MBean(value="ivy Engine:type=Cluster Channel", description = "Provides information about cluster node communication.", makeNameUnique = true)
public class ClusterChannel implements IClusterChannel
{
  private static final Logger LOGGER = Logger.getLogger(ClusterChannel.class);

  // Milliseconds
  private static final long RESPONSE_TIMEOUT = 60_000;

  /**
   * Waits up to RESPONSE_TIMEOUT for a reply from every member; the false anycast flag sends one
   * multicast rather than separate unicasts.
   */
  private static final RequestOptions REQUEST_OPTIONS_MULTICAST =
          new RequestOptions(ResponseMode.GET_ALL, RESPONSE_TIMEOUT, false);
  /**
   * No replies are collected, so the call returns without waiting and the zero timeout is never
   * used.
   */
  private static final RequestOptions REQUEST_OPTIONS_MULTICAST_NO_RESULTS =
          new RequestOptions(ResponseMode.GET_NONE, 0, false);
  /**
   * With the anycast flag set, the message goes as a unicast to each listed destination, which is
   * a single address in this class.
   */
  private static final RequestOptions REQUEST_OPTIONS_ANYCAST =
          new RequestOptions(ResponseMode.GET_ALL, RESPONSE_TIMEOUT, true);

  /**
   * Both are assigned only in start and are used by send, getAddress and tracingUrl, so those
   * calls fail before start.
   */
  private JChannel channel;
  private MessageDispatcher messageDispatcher;

  @MInclude
  private final ClusterChannelMessageHandler messageHandler = new ClusterChannelMessageHandler();

  @MInclude
  private final ClusterChannelMembershipListener membershipListener;

  @MInclude
  private final OperationExecutionCounter sendMessages = new OperationExecutionCounter(
          "sendMessages", "Number of messages sent to other cluster nodes", "send", "message");

  @MInclude
  private final EventCounter sendErrors = new EventCounter(
          "sendErrors", "Number of errors while sending message to other cluster nodes.");


  public ClusterChannel(ClusterManager clusterManager)
  {
    membershipListener = new ClusterChannelMembershipListener(clusterManager);
  }

  /**
   * Registers the MBean, then builds the channel, attaches both handlers and connects last, so no
   * message or view can arrive before the handlers are in place.
   */
  void start(String clusterName, String nodeName) throws Exception
  {
    MBeans.registerMBeanFor(this);

    channel = new JChannel(getProtocolStackConfigurator());
    // The sender does not receive its own casts, so a multicast to all members reaches only the
    // other nodes.
    channel.setDiscardOwnMessages(true);

    messageDispatcher = new MessageDispatcher(channel, messageHandler);
    messageDispatcher.setReceiver(membershipListener);

    // JGroups takes the logical name only if it is set before connect.
    channel.setName(nodeName);
    // Marks the transport as UDP when its class name contains "udp" in any case, e.g. a class
    // named UDP gives true and TCP gives false; spans use this to choose the URL scheme.
    messageHandler.udp(channel.getProtocolStack().getTransport().getClass().getName().toLowerCase().contains("udp"));
    channel.connect(clusterName);
    LOGGER.debug("Start channel {0} to cluster {1}", channel.getAddress(), clusterName);
  }

  private static ProtocolStackConfigurator getProtocolStackConfigurator() throws Exception
  {
    // A jgroups.xml in the engine config directory replaces the default stack entirely.
    Path configFile = IFileAccess.instance().config().resolve("jgroups.xml");
    if (Files.exists(configFile))
    {
      return ConfiguratorFactory.getStackConfigurator(configFile.toFile());
    }
    // Fallback stack loaded by JGroups as a resource by that name.
    return ConfiguratorFactory.getStackConfigurator("udp.xml");
  }

  /**
   * Closes the channel before stopping the dispatcher, then removes the MBean that start
   * registered.
   */
  void stop()
  {
    channel.close();
    messageDispatcher.stop();
    MBeans.unregisterMBeanFor(this);
  }

  @Override
  public List<ClusterResponse> sendMessageAndWaitForResponses(ClusterMessage message)
  {
    LOGGER.debug("Send message [request={0}, to=others]", message);
    // A null destination means all members; after filtering, a node that timed out or threw adds
    // nothing to the list, e.g. three peers with one silent give two results.
    RspList<ClusterResponse> responses = send(message, null, REQUEST_OPTIONS_MULTICAST);
    filterFailingResponses(responses);
    return responses.getResults();
  }

  public List<ClusterResponse> sendMessageAndWaitForResponses(ClusterMessage message, Address address)
  {
    LOGGER.debug("Send message [message={0}, to={1}]", message, address);
    RspList<ClusterResponse> responses = send(message, address, REQUEST_OPTIONS_ANYCAST);
    filterFailingResponses(responses);
    return responses.getResults();
  }
  
  /**
   * Returns the raw response list without filtering, so callers see failed and missing replies
   * themselves.
   */
  @Override
  public <R extends ClusterResponse> RspList<R> sendMessageToAllExceptMySelf(ClusterMessage message)
  {
    LOGGER.debug("Send message [request={0}, to=others]", message);
    return send(message, null, REQUEST_OPTIONS_MULTICAST);
  }

  @Override
  public void sendMessage(ClusterMessage message)
  {
    LOGGER.debug("Send message [message={0}, to=others]", message);
    send(message, null, REQUEST_OPTIONS_MULTICAST_NO_RESULTS);
  }

  /**
   * A null destination sends to the whole cluster, otherwise only to that one address; on a
   * dispatch exception the error is logged, counted and traced, and an empty list is returned
   * instead of throwing.
   */
  @SuppressWarnings({ "rawtypes", "unchecked" })
  private <R extends ClusterResponse> RspList<R> send(ClusterMessage message, Address destination, RequestOptions requestOptions)
  {
    var watch = sendMessages.start();
    List<Address> destinations = (destination == null) ? null : List.of(destination);
    RspList<R> responses;
    try (Span<RspList<R>> span = Span.open(() -> new ClusterMessageSpan<>(message, tracingUrl(destination), requestOptions)))
    {
      try
      {
        // The message carries no destination of its own; the dispatcher addresses it from the
        // destinations list.
        responses = messageDispatcher.castMessage(destinations, new ObjectMessage(null, message), requestOptions);
        span.result(responses);
      }
      catch (Exception ex)
      {
        LOGGER.error("Failed to dispatch responses", ex);
        sendErrors.increase();
        span.error(ex);
        return new RspList();
      }
      finally
      {
        // Stops timing whether the cast succeeds or fails, so the debug lines below read the
        // finished time.
        watch.stop();
      }
    }
    if (LOGGER.isDebugEnabled())
    {
      // A null list takes this branch and is logged as sent only, which is the case for casts that
      // collect no replies.
      if (responses == null)
      {
        LOGGER.debug("Sent message [message={0}, lasts={1} ns]", message, watch.getTimeInNanoSeconds());
      }
      else
      {
        LOGGER.debug("Received responses [message={0}, responses={1}, time={2} ns]", message, responses, watch.getTimeInNanoSeconds());
      }
    }
    return responses;
  }

  private Supplier<String> tracingUrl(Address destination)
  {
    // Built lazily, so the view and transport are read only when the span needs the URL; a
    // multicast is traced against the coordinator of the current view.
    return () -> 
    {
      var dest = destination == null ? channel.getView().getCoord() : destination;
      if (messageHandler.udp()) {
        return "udp://" + dest;
      }
      return "tcp://" + dest; 
    };
  }

  @Override
  public Address getAddress()
  {
    return channel.getAddress();
  }

  @Override
  public void registerMessageReceiver(Class<? extends ClusterMessage> clazz, IClusterChannelMessageReceiver messageReceiver)
  {
    messageHandler.registerMessageReceiver(clazz, messageReceiver);
  }

  @Override
  public void unregisterMessageReceiver(Class<? extends ClusterMessage> clazz)
  {
    messageHandler.unregisterMessageReceiver(clazz);
  }

  @Override
  public void addMessageReceiverExecutionContext(IExecutionContext executionEnvironment)
  {
    messageHandler.addExecutionContext(executionEnvironment);
  }
  
  @Override
  public void removeMessageReceiverExecutionContext(IExecutionContext executionEnvironment)
  {
    messageHandler.removeExecutionContext(executionEnvironment);
  }

  ExecutionContextContainer getMessageReceiverExecutionContexts()
  {
    return messageHandler.getExecutionContexts();
  }

  public void setIsReady(boolean isReady)
  {
    messageHandler.ready(isReady);
  }

  /**
   * Drops, in place, each entry whose node threw or did not answer within the timeout, logging
   * which of the two applied; the list is first copied so removing entries does not disturb the
   * stream over them.
   */
  private void filterFailingResponses(RspList<?> responses)
  {
    List<? extends Map.Entry<Address,? extends Rsp<?>>> failed = responses.entrySet().stream()
            .filter(entry -> entry.getValue().hasException() || !entry.getValue().wasReceived())
            .toList();
    if (failed.isEmpty())
    {
      return;
    }
     
    for (var response : failed)
    {
      if (response.getValue().hasException()) 
      {
        LOGGER.warn("Cluster node " + response.getKey() +" had thrown an exception " + response.getValue().getException());
      }
      else
      {
        LOGGER.warn("Cluster node " + response.getKey() +" had not answered");
      }
      responses.remove(response.getKey());
    }
  }
}
