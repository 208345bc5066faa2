/*
 * Runs the local engine as a node of an enterprise cluster. The constructor builds one channel,
 * maps each of three message types to its receiver, and hands the channel's receiver execution
 * contexts to a master-change notifier. All node data is one ClusterState held in an
 * AtomicReference; it is replaced only through changeState, which then informs the master-change
 * notifier and the who-are-you sender. doStart needs enterprise mode, marks the local node
 * STARTING, opens the channel, schedules the node remover and subscribes to config reload events,
 * which are forwarded to the other nodes; doStop undoes these steps in reverse order.
 */
package ch.veltavan.ivy.cluster.internal;

import ch.veltavan.bus.EventBus;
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

  // fields that are initialized in the constructor (final):
  private final ClusterChannel channel;
  /**
   * Read from the configuration key Cluster.Name when the manager is built, and replaceable
   * through setClusterName; startChannel joins under whatever value it holds at that moment.
   */
  private String clusterName = IConfiguration.instance().getOrDefault("Cluster.Name");
  private final LocalClusterNodeMasterChangeNotifier masterChangeNotifier;
  private final WhoAreYouMessageSender whoAreYouSender = new WhoAreYouMessageSender(this);
  private final ConfigReloadMessageSender configReloadSender = new ConfigReloadMessageSender(this);

  // lock free shared state:
  private final AtomicReference<ClusterState> state = new AtomicReference<>();

  /**
   * Periodically removes failed or stopped nodes from state; it is started by doStart and
   * cancelled by doStop.
   */
  private final FailedOrStoppedNodesRemover removeFailedOrStoppedNodeJob;

  @Inject
  public ClusterManager()
  {
    // The remover and the initial state are set before the channel is built, so getters such as
    // getLocalClusterNode find a ClusterState instead of calling localNode() on null.
    this.removeFailedOrStoppedNodeJob = new FailedOrStoppedNodesRemover(this);
    state.set(new ClusterState());

    channel = new ClusterChannel(this);
    // The channel routes each message class to the receiver registered for it; the config reload
    // receiver needs no manager reference.
    channel.registerMessageReceiver(WhoAreYouClusterMessage.class, new WhoAreYouMessageReceiver(this));
    channel.registerMessageReceiver(StateClusterMessage.class, new StateMessageReceiver(this));
    channel.registerMessageReceiver(ConfigReloadClusterMessage.class, new ConfigReloadMessageReceiver());

    // Built after the channel because it runs listeners on the channel's receiver execution
    // contexts.
    this.masterChangeNotifier = new LocalClusterNodeMasterChangeNotifier(this.channel.getMessageReceiverExecutionContexts());
  }

  @MAttribute(description = "The name of the cluster node you are connected to (a.k.a. local cluster node).")
  @Override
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
    // Checked before any state change, so a failed licence check leaves the local node untouched.
    if (EngineMode.isNot(EngineMode.ENTERPRISE))
    {
      throw new RuntimeLicenceException("Cannot start cluster node. Need 'Enterprise Edition' licence.");
    }

    // Only the local state changes here; unlike setLocalNodeState, no StateClusterMessage is sent,
    // because the channel is not started yet.
    changeState(s -> s.changeLocalClusterNodeState(ClusterNodeState.STARTING));
    try
    {
      startChannel();
    }
    catch (Exception ex)
    {
      // Wraps the checked exception; the remover and the event subscription are then skipped.
      throw new RuntimeException(ex);
    }
    removeFailedOrStoppedNodeJob.start();
    EventBus.instance().subscribe(this);
  }

  @Override
  protected void doStop()
  {
    // Unsubscribing and stopping the remover first keeps reload broadcasts and node removal out of
    // the shutdown; DOWN is broadcast while the channel is still open, and the channel closes
    // last.
    EventBus.instance().unsubscribe(this);
    removeFailedOrStoppedNodeJob.stop();
    setLocalNodeState(ClusterNodeState.DOWN);
    changeState(ClusterState::stopLocalClusterNode);
    stopChannel();
  }

  @Handler
  public void reloadConfig(ReloadedSystemConfigEvent event)
  {
    // Forwards a local system config reload to the other nodes.
    configReloadSender.system();
  }

  @Handler
  public void reloadConfig(ReloadedAppConfigEvent event)
  {
    // Forwards a reload of one app's config to the other nodes.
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
    // Callers may only set RUNNING or STOPPING; DOWN, STARTING or null are rejected here with this
    // message.
    if (state != ClusterNodeState.RUNNING && state != ClusterNodeState.STOPPING)
    {
      throw new IllegalArgumentException("Value " + state + " is not allowed for parameter state");
    }
    setLocalNodeState(state);
    // The channel is marked ready only for RUNNING; STOPPING marks it not ready.
    channel.setIsReady(state == ClusterNodeState.RUNNING);
  }

  /**
   * Unlike the public setter, any non-null state is allowed, which doStop needs in order to set
   * DOWN.
   */
  private void setLocalNodeState(ClusterNodeState state)
  {
    if (state == null)
    {
      throw new IllegalArgumentException("Parameter state must not be null");
    }
    changeState(s -> s.changeLocalClusterNodeState(state));
    // Blocks until the other nodes have answered the state broadcast.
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
    // The channel joins with the cluster name and the local node's name from the current state.
    ClusterNode localNode = state.get().localNode();
    channel.start(getClusterName(), localNode.getName());
  }

  @Override
  public boolean isClusterServer()
  {
    // Always true here, while the standalone manager answers false.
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

  /**
   * The only way state changes. The updater is re-applied when another thread wins the race, so
   * stateUpdater must return a new state without side effects of its own.
   */
  public void changeState(UnaryOperator<ClusterState> stateUpdater)
  {
    ClusterState oldState;
    ClusterState newState;
    do
    {
      oldState = state.get();
      newState = stateUpdater.apply(oldState);
    }
    while (!state.compareAndSet(oldState, newState));
    // Listeners run once, after the successful swap, with the exact pair that won; they run even
    // if the updater returned the old state unchanged.
    stateChanged(oldState, newState); // trigger listener call
  }

  private void stateChanged(ClusterState oldState, ClusterState newState)
  {
    LOGGER.debug("State changed from ''{0}'' to ''{1}''", oldState, newState);
    // The master notifier compares old and new states, while the who-are-you sender only sees the
    // new one.
    masterChangeNotifier.stateChanged(oldState, newState);
    whoAreYouSender.stateChanged(newState);
  }

  public View getView()
  {
    // The current membership view is taken from the state snapshot.
    return state.get().view();
  }
}
