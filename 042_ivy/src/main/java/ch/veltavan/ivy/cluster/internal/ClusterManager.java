/*
 * Keeps the cluster's picture of its nodes in one atomically swapped ClusterState and ties it to a
 * ClusterChannel. The constructor sets the initial state, creates the channel and registers
 * receivers for the who-are-you, state and config-reload messages on it. After construction, every
 * write to the state in this class goes through changeState, which logs each swap and passes it to
 * the master-change notifier and the who-are-you sender. doStart needs Enterprise mode, marks the
 * local node STARTING, opens the channel, schedules the removal of failed or stopped nodes and
 * subscribes to config reload events. doStop undoes these steps and announces DOWN before the
 * channel closes.
 */
package ch.veltavan.ivy.cluster.internal;

import ch.veltavan.bus.IEventBus;
import ch.veltavan.ivy.cluster.internal.message.config.ConfigReloadClusterMessage;
import ch.veltavan.ivy.cluster.internal.message.config.ConfigReloadMessageReceiver;
import ch.veltavan.ivy.cluster.internal.message.config.ConfigReloadMessageSender;
import ch.veltavan.ivy.cluster.internal.message.state.StateClusterMessage;
import ch.veltavan.ivy.cluster.internal.message.state.StateMessageReceiver;
import ch.veltavan.ivy.cluster.internal.message.whoareyou.WhoAreYouClusterMessage;
import ch.veltavan.ivy.cluster.internal.message.whoareyou.WhoAreYouMessageReceiver;
import ch.veltavan.ivy.cluster.internal.message.whoareyou.WhoAreYouMessageSender;
import ch.veltavan.ivy.cluster.internal.state.ClusterNode;
import ch.veltavan.ivy.cluster.internal.state.ClusterState;
import ch.veltavan.ivy.cluster.restricted.ClusterNodeState;
import ch.veltavan.ivy.cluster.restricted.IClusterManager;
import ch.veltavan.ivy.cluster.restricted.IClusterNode;
import ch.veltavan.ivy.cluster.restricted.ILocalClusterNodeMasterChangeListener;
import ch.veltavan.ivy.configuration.event.ReloadedAppConfigEvent;
import ch.veltavan.ivy.configuration.event.ReloadedSystemConfigEvent;
import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.job.IJobManager;
import ch.veltavan.ivy.manager.restricted.AbstractManager;
import ch.veltavan.ivy.manager.restricted.StartAfter;
import ch.veltavan.ivy.server.restricted.EngineMode;
import ch.veltavan.licence.RuntimeLicenceException;
import ch.veltavan.log.Logger;

import com.axonivy.jmx.MAttribute;
import com.axonivy.jmx.MBean;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.UnaryOperator;

import net.engio.mbassy.listener.Handler;

import org.jgroups.View;

@Singleton
@MBean(value = "ivy Engine:type=Cluster Manager", description = "Provides information about the ivy cluster and its nodes.", makeNameUnique = true)
@StartAfter(IJobManager.class)
public final class ClusterManager extends AbstractManager implements IClusterManager
{
  private static final Logger LOGGER = Logger.getLogger(ClusterManager.class);

  private final ClusterChannel channel;
  /**
   * Read from the configuration at construction. setClusterName may replace it, but startChannel
   * reads the current value, so a change only takes effect the next time the channel starts.
   */
  private String clusterName = IConfiguration.instance().getOrDefault("Cluster.Name");
  private final LocalClusterNodeMasterChangeNotifier masterChangeNotifier;

  /**
   * Both senders get this manager. whoAreYouSender is also told of every new state in
   * stateChanged.
   */
  private final WhoAreYouMessageSender whoAreYouSender = new WhoAreYouMessageSender(this);
  private final ConfigReloadMessageSender configReloadSender = new ConfigReloadMessageSender(this);
  /**
   * Each getter calls get() once, so it reads from a single snapshot even while another thread
   * swaps the state.
   */
  private final AtomicReference<ClusterState> state = new AtomicReference<>();
  /**
   * Started in doStart and cancelled in doStop. Each run goes back through changeState, so its
   * changes also reach the listeners.
   */
  private final FailedOrStoppedNodesRemover removeFailedOrStoppedNodeJob = new FailedOrStoppedNodesRemover(this);

  @Inject
  public ClusterManager()
  {
    // The state is set before the channel and the receivers get a reference to this manager, so
    // any call back into it finds a non-null state.
    state.set(new ClusterState());
    channel = new ClusterChannel(this);
    channel.registerMessageReceiver(WhoAreYouClusterMessage.class, new WhoAreYouMessageReceiver(this));
    channel.registerMessageReceiver(StateClusterMessage.class, new StateMessageReceiver(this));
    channel.registerMessageReceiver(ConfigReloadClusterMessage.class, new ConfigReloadMessageReceiver());

    // Created after the channel because listeners run inside the channel's receiver execution
    // contexts.
    masterChangeNotifier = new LocalClusterNodeMasterChangeNotifier(channel.getMessageReceiverExecutionContexts());
  }

  @Override
  @MAttribute(description = "The name of the cluster node you are connected to (a.k.a. local cluster node).")
  public String getLocalClusterNodeName()
  {
    return state.get().localNode().getName();
  }

  @MAttribute(type = ClusterNode.class, description = "List of all cluster nodes configured for this cluster.")
  @Override
  public List<IClusterNode> getClusterNodes()
  {
    return state.get().nodes();
  }

  @Override
  public String getName()
  {
    return "ClusterManager";
  }

  @Override
  protected void doStart()
  {
    // The check comes before any state change, so a refused start leaves the state and the channel
    // untouched.
    if (EngineMode.isNot(EngineMode.ENTERPRISE)) {
      throw new RuntimeLicenceException("Cannot start cluster node. Need 'Enterprise Edition' licence.");
    }
    // STARTING is only recorded locally. Unlike setLocalNodeState, no state message goes to the
    // other nodes here.
    changeState(s -> s.changeLocalClusterNodeState(ClusterNodeState.STARTING));
    try {
      startChannel();
    } catch (Exception ex) {
      // If the channel fails to start, the removal job is never scheduled and no event
      // subscription is made.
      throw new RuntimeException(ex);
    }
    removeFailedOrStoppedNodeJob.start();
    IEventBus.getInstance().subscribe(this);
  }

  @Override
  protected void doStop()
  {
    // Unsubscribing first means no further config reloads are forwarded while the node shuts down.
    IEventBus.getInstance().unsubscribe(this);
    removeFailedOrStoppedNodeJob.stop();
    // DOWN is sent to the other nodes, waiting for their responses, while the channel is still
    // open. That is why stopChannel comes last.
    setLocalNodeState(ClusterNodeState.DOWN);
    changeState(ClusterState::stopLocalClusterNode);
    stopChannel();
  }

  /**
   * Called by the event bus only between the subscribe in doStart and the unsubscribe in doStop.
   */
  @Handler
  public void reloadConfig(ReloadedSystemConfigEvent event)
  {
    configReloadSender.system();
  }

  @Handler
  public void reloadConfig(ReloadedAppConfigEvent event)
  {
    configReloadSender.app(event.app());
  }

  @Override
  public ClusterChannel getClusterChannel()
  {
    return channel;
  }

  @Override
  public void setLocalClusterNodeState(ClusterNodeState state)
  {
    // Only RUNNING and STOPPING are accepted from callers; STARTING and DOWN are set by doStart
    // and doStop. A null state also fails here, because null is neither value.
    if (state != ClusterNodeState.RUNNING && state != ClusterNodeState.STOPPING) {
      throw new IllegalArgumentException("Value " + state + " is not allowed for parameter state");
    }
    setLocalNodeState(state);
    // The channel is marked ready only for RUNNING, so a switch to STOPPING clears the flag.
    channel.setIsReady(state == ClusterNodeState.RUNNING);
  }

  /**
   * Updates the local node in the state, then broadcasts a StateClusterMessage and blocks until
   * the responses arrive.
   */
  private void setLocalNodeState(ClusterNodeState state)
  {
    if (state == null) {
      throw new IllegalArgumentException("Parameter state must not be null");
    }
    changeState(s -> s.changeLocalClusterNodeState(state));
    channel.sendMessageAndWaitForResponses(new StateClusterMessage(state));
  }

  @MAttribute(type = ClusterNode.class, description = "Cluster node you are corrently connected to (a.k.a. local cluster node).")
  @Override
  public ClusterNode getLocalClusterNode()
  {
    return state.get().localNode();
  }

  @MAttribute(type = ClusterNode.class, description = "Cluster node that is currently the master node. The master node coordinates the cluster.")
  @Override
  public IClusterNode getMasterClusterNode()
  {
    return state.get().masterNode();
  }

  void stopChannel()
  {
    channel.stop();
  }

  void startChannel() throws Exception
  {
    ClusterNode localNode = state.get().localNode();
    // The channel joins under the current cluster name, using the local node's name from the
    // state.
    channel.start(getClusterName(), localNode.getName());
  }

  @Override
  public boolean isClusterServer()
  {
    return true;
  }

  @Override
  public void addLocalClusterNodeMasterChangeListener(ILocalClusterNodeMasterChangeListener listener)
  {
    masterChangeNotifier.addLocalClusterNodeMasterChangeListener(listener);
  }

  @Override
  public void removeLocalClusterNodeMasterChangeListener(ILocalClusterNodeMasterChangeListener listener)
  {
    masterChangeNotifier.removeLocalClusterNodeMasterChangeListener(listener);
  }

  @MAttribute(description = "Number of running (active) cluster nodes.")
  @Override
  public int getNumberOfRunningClusterNodes()
  {
    return state.get().numberOfRunningNodes();
  }

  @Override
  public String getClusterName()
  {
    return clusterName;
  }

  @Override
  public void setClusterName(final String clusterName)
  {
    this.clusterName = clusterName;
  }

  public void changeState(UnaryOperator<ClusterState> stateUpdater)
  {
    // The updater is re-applied when another thread wins the race; notification runs once, after
    // the update is stored, so oldState is exactly the state being replaced.
    ClusterState oldState;
    ClusterState newState;
    do {
      oldState = state.get();
      newState = stateUpdater.apply(oldState);
    } while (!state.compareAndSet(oldState, newState));
    // Runs once per successful swap, even when the updater returns a state equal to the old one.
    stateChanged(oldState, newState);
  }

  /**
   * Runs on the thread that called changeState. The master notifier sees the old and new state,
   * and the who-are-you sender sees only the new one.
   */
  private void stateChanged(ClusterState oldState, ClusterState newState)
  {
    LOGGER.debug("State changed from ''{0}'' to ''{1}''", oldState, newState);
    masterChangeNotifier.stateChanged(oldState, newState);
    whoAreYouSender.stateChanged(newState);
  }

  View getView()
  {
    return state.get().view();
  }

}
