/*
 * Stands in as the cluster manager when the server runs as a single node: it knows one local
 * StandaloneServerMasterClusterNode and reports it as local node, master and sole member. The
 * constructor gives the injected cache distributor that node's host name as its cache identifier
 * and creates a StandaloneClusterChannel. The lifecycle hooks doStart and doStop start or stop
 * that channel and then move the node's run state and communication state together. Listener,
 * node-property and persistency-service calls are accepted and have no effect.
 */
package ch.veltavan.ivy.cluster.internal;

import ch.veltavan.ivy.cluster.restricted.ClusterNodeCommunicationState;
import ch.veltavan.ivy.cluster.restricted.ClusterNodeState;
import ch.veltavan.ivy.cluster.restricted.IClusterChannel;
import ch.veltavan.ivy.cluster.restricted.IClusterConfigurationChangeListener;
import ch.veltavan.ivy.cluster.restricted.IClusterManager;
import ch.veltavan.ivy.cluster.restricted.IClusterNode;
import ch.veltavan.ivy.cluster.restricted.ILocalClusterNodeMasterChangeListener;
import ch.veltavan.ivy.manager.restricted.AbstractManager;
import ch.veltavan.ivy.persistence.IPersistencyService;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.cache.distribution.ICacheDistributor;
import ch.veltavan.ivy.persistence.restricted.TableKeyCompatibilityConvertor;
import ch.veltavan.ivy.system.UserInterfaceFormat;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.eclipse.core.runtime.SubMonitor;

/**
 * See {@link IClusterManager}. This is a no-op implementation for standalone usage of AXON.IVY.
 */
@Singleton
public class StandaloneClusterManager extends AbstractManager implements IClusterManager
{
  /**
   * Created with the manager and shared by every query; field initializers run before the
   * constructor body, which is why the constructor can already read the node's host name.
   */
  private final StandaloneServerMasterClusterNode fLocalNode = new StandaloneServerMasterClusterNode();
  private final ICacheDistributor fCacheDistributor;
  private final StandaloneClusterChannel fClusterChannel;

  @Inject
  public StandaloneClusterManager(ICacheDistributor cacheDistributor)
  {
    String fullyQualifiedLocalhostname = this.fLocalNode.getHostName();
    this.fCacheDistributor = cacheDistributor;
    // The identifier is the node's fixed host name "localhost", so it is the same on every
    // standalone start.
    cacheDistributor.setCacheIdentifier(fullyQualifiedLocalhostname);
    this.fClusterChannel = new StandaloneClusterChannel();
  }
  
  @Override
  public void setDatabasePersistencyService(IPersistencyService persistencyService)
  {
  }

  @Override
  public void addClusterConfigurationChangeListener(IClusterConfigurationChangeListener listener, boolean localEventsOnly)
  {
  }
  
  @Override
  @Deprecated
  public IClusterNode findClusterNode(int clusterNodeId) throws PersistencyException
  {
    // Converts the legacy int key to a long and delegates, so both overloads share one lookup.
    return findClusterNode(TableKeyCompatibilityConvertor.convertToLong(clusterNodeId));
  }

  @Override
  public IClusterNode findClusterNode(long clusterNodeId) throws PersistencyException
  {
    // The local node's id is always 0, so an id of 0 returns it and any other id, for example 5,
    // returns null rather than throwing.
    if( this.fLocalNode.getId() == clusterNodeId )
    {
      return this.fLocalNode;
    }
    return null;
  }

  @Override
  public ICacheDistributor getCacheDistributor()
  {
    return this.fCacheDistributor;
  }

  @Override
  public IClusterChannel getClusterChannel()
  {
    return this.fClusterChannel;
  }
  
  @Override
  public List<IClusterNode> getClusterNodes() throws PersistencyException
  {
    // A new list is built on each call, so a caller that adds to or clears it leaves the manager
    // unaffected; it always holds exactly the one local node.
    List<IClusterNode> nodes = new ArrayList<IClusterNode>();
    nodes.add(this.fLocalNode);
    return nodes;
  }

  @Override
  public IClusterNode getLocalClusterNode()
  {
    return this.fLocalNode;
  }

  @Override
  public IClusterNode getMasterClusterNode() throws PersistencyException
  {
    // The local node is also the master here, matching the node's own isMaster and
    // getMasterClusterNode.
    return this.fLocalNode;
  }

  @Override
  public void removeClusterConfigurationChangeListener(IClusterConfigurationChangeListener listener)
  {
  }

  @Override
  public void registerClusterNodeProperty(String clusterNodePropertyName,
          String defaultValue,
          UserInterfaceFormat userInterfaceFormat,
          String descriptionReference) throws PersistencyException
  {
  }
  
  @Override
  public void registerClusterNodeProperty(String clusterNodePropertyName,
          String defaultValue,
          UserInterfaceFormat userInterfaceFormat,
          String descriptionReference, String[] enumValues) throws PersistencyException
  {
  }

  @Override
  public void setLocalClusterNodeState(ClusterNodeState state) throws PersistencyException
  {
    // Delegates to the node, whose setState also stamps the start or stop time for RUNNING or
    // STOPPING.
    this.fLocalNode.setState(state);
  }

  public String getName()
  {
    return "Single server cluster manager";
  }

  protected void doStart(SubMonitor progress) throws Exception
  {
    // The channel is started before the node is marked RUNNING and UP, so the node only reports
    // itself running once its channel has started; setting RUNNING also records a new start
    // timestamp.
    this.fClusterChannel.start();
    this.fLocalNode.setState(ClusterNodeState.RUNNING);
    this.fLocalNode.setCommunicationState(ClusterNodeCommunicationState.UP);
  }

  protected void doStop(SubMonitor progress) throws Exception
  {
    // Stops the channel first, then marks the node DOWN in both states; DOWN leaves the stored
    // start and stop timestamps unchanged.
    this.fClusterChannel.stop();
    this.fLocalNode.setState(ClusterNodeState.DOWN);
    this.fLocalNode.setCommunicationState(ClusterNodeCommunicationState.DOWN);
  }

  @Override
  public boolean isClusterServer()
  {
    return false;
  }

  @Override
  public void addLocalClusterNodeMasterChangeListener(
          ILocalClusterNodeMasterChangeListener listener)
  {
  }
  
  @Override
  public void removeLocalClusterNodeMasterChangeListener(
          ILocalClusterNodeMasterChangeListener listener)
  {
  }

  @Override
  public int getNumberOfRunningClusterNodes()
  {
    return 0;
  }
}
