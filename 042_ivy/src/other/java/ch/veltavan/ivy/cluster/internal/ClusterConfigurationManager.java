/*
 * Manages cluster node records and cluster-wide settings through the persistency layer and tells
 * registered listeners when a node record is written. start must run before any node method: it
 * starts class persistency services for node and node property data, wraps node data in a registry
 * and a parentless children view, and registers a listener whose write callbacks come back into
 * notifyListeners. stop undoes this, removing the listener before the node service is stopped. The
 * cluster name is kept as a system property that a licence parameter overrides. Node property
 * metadata lives only in an in-memory map, and change listeners sit in two lists: one for all
 * nodes and one for the local node only.
 */
package ch.veltavan.ivy.cluster.internal;

import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.cluster.internal.data.ClusterNodeData;
import ch.veltavan.ivy.cluster.internal.data.ClusterNodePropertyData;
import ch.veltavan.ivy.cluster.restricted.ClusterNodeState;
import ch.veltavan.ivy.cluster.restricted.IClusterConfigurationChangeListener;
import ch.veltavan.ivy.cluster.restricted.IClusterConfigurationEvent;
import ch.veltavan.ivy.cluster.restricted.IClusterConfigurationManager;
import ch.veltavan.ivy.cluster.restricted.IClusterNode;
import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IClassPersistencyServiceListener;
import ch.veltavan.ivy.persistence.IPersistencyService;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.client.ClassPersistencyServiceImplementationFactory;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectChildren;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectRegistry;
import ch.veltavan.ivy.persistence.db.data.SystemPropertyData;
import ch.veltavan.ivy.system.UserInterfaceFormat;
import ch.veltavan.ivy.system.restricted.PropertyMetaData;
import ch.veltavan.licence.SignedLicence;
import ch.veltavan.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;

public class ClusterConfigurationManager implements IClusterConfigurationManager
{
  private final static Logger LOGGER = Logger.getPackageLogger(ClusterConfigurationManager.class);
  /**
   * Assigned in startClusterNodeServices; until start has run it is null, and every node query or
   * delete that uses it throws NullPointerException.
   */
  private PersistentClientObjectChildren<ClusterNodeData, IClusterNode, ClusterNode> fClusterNodes;
  private IPersistencyService fPersistencyService;
  /**
   * Besides owning the node objects, this field marks whether node services are running: it is
   * non-null only between start and stop.
   */
  private PersistentClientObjectRegistry<ClusterNodeData, ClusterNode> fClusterNodeRegistry;
  /**
   * Keyed by property name and filled only by registerClusterNodeProperty; the map is not
   * persisted, so registrations must be repeated after each construction.
   */
  private Map<String, PropertyMetaData> fClusterNodePropertiesMetaData = new HashMap<String, PropertyMetaData>();
  private IClassPersistencyServiceListener fClusterClassPersistencySrvListener;
  /**
   * Listeners told about writes to any node; a listener is kept in exactly one of these two lists,
   * chosen by the localEventsOnly flag.
   */
  private List<IClusterConfigurationChangeListener> fConfigChangeListeners = new ArrayList<IClusterConfigurationChangeListener>();
  private List<IClusterConfigurationChangeListener> fConfigChangeListenersOnlyLocal = new ArrayList<IClusterConfigurationChangeListener>();

  public ClusterConfigurationManager(IPersistencyService persistencyService)
  {
    assert persistencyService != null : "Parameter persistencyService must not be null";

    fPersistencyService = persistencyService;
  }

  public IClusterNode createClusterNode(String hostName, int localIdentifier, String ipAddress,
          int ipPort) throws PersistencyException
  {
    // A new node starts in state DOWN, with the JVM's os and java system properties and the
    // product version string recorded, and the current time as the last constructor argument; the
    // first argument, passed as null, is left unset here.
    ClusterNodeData clusterNodeData = new ClusterNodeData(null, hostName, localIdentifier,
            ipAddress, ipPort, ClusterNodeState.DOWN.intValue(), null,
            System.getProperty("os.name"), System.getProperty("os.version"),
            System.getProperty("os.arch"), System.getProperty("java.version"),
            System.getProperty("java.vm.name"),
            Advisor.getAdvisor().getVersion().getVersionString(3, 1), null, null, null, new Date());

    return fClusterNodes.createChild(clusterNodeData);
  }

  public void deleteClusterNode(String clusterNodeName) throws PersistencyException
  {
    // Iterates a sorted copy, so deleting inside the loop does not disturb iteration; every node
    // whose name matches ignoring case is deleted, and an unknown name deletes nothing.
    for (IClusterNode node : getClusterNodes())
    {
      if (node.getName().equalsIgnoreCase(clusterNodeName))
      {
        fClusterNodes.deleteChild(node.getId());
      }
    }
  }

  public List<IClusterNode> getClusterNodes() throws PersistencyException
  {
    // Copied into a new list so that sorting does not touch the collection returned by the finder.
    List<IClusterNode> clusterNodes = new ArrayList<IClusterNode>(fClusterNodes.find().all());
    // Sort by id so callers always get the nodes in a stable order
    Collections.sort(clusterNodes, new Comparator<IClusterNode>()
    {
      public int compare(IClusterNode o1, IClusterNode o2)
      {
        // Ids are compared with < and > rather than by subtracting, because a long difference cast
        // to int could flip sign; for example, ids 3, 1, 2 come back as 1, 2, 3.
        if (o1.getId() < o2.getId())
        {
          return -1;
        }
        else if (o1.getId() > o2.getId())
        {
          return 1;
        }
        else
        {
          return 0;
        }
      }
    });
    return clusterNodes;
  }

  public String getName()
  {
    return "Cluster configuration manager";
  }

  public void start(IProgressMonitor monitor) throws Exception
  {
    // The context class loader is switched to this class's loader while the persistency services
    // start, and the finally block restores the caller's loader even when starting fails.
    ClassLoader old = Thread.currentThread().getContextClassLoader();
    try
    {
      Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
      // Node services start first; the property service only needs its class persistency service,
      // and stop later looks that service up again by class.
      startClusterNodeServices();
      startClusterNodePropertyServices();
    }
    finally
    {
      Thread.currentThread().setContextClassLoader(old);
    }
  }

  private void startClusterNodePropertyServices() throws PersistencyException
  {
    ClassPersistencyServiceImplementationFactory
            .createAndStartClassPersistencyService(fPersistencyService, ClusterNodePropertyData.class);
  }

  private void startClusterNodeServices() throws PersistencyException
  {
    IClassPersistencyService<ClusterNodeData> classPersistencyService = null;

    classPersistencyService = ClassPersistencyServiceImplementationFactory
            .createAndStartClassPersistencyService(fPersistencyService, ClusterNodeData.class);

    // The registry creates ClusterNode objects through a factory bound to this manager.
    fClusterNodeRegistry = new PersistentClientObjectRegistry<ClusterNodeData, ClusterNode>(
            ClusterNode.factory(this), classPersistencyService);
    fClusterNodeRegistry.start();

    // A null parent makes this view cover all cluster nodes, not the children of some other
    // record.
    fClusterNodes = new PersistentClientObjectChildren<ClusterNodeData, IClusterNode, ClusterNode>(
            fClusterNodeRegistry, null);

    // The listener is added last, after fClusterNodes exists, because its write callbacks call
    // notifyListeners, which reads fClusterNodes.
    fClusterClassPersistencySrvListener = new ClusterClassPersistencyListener(this);
    classPersistencyService.addClassPeristencyServiceListener(fClusterClassPersistencySrvListener);
  }

  public void stop(IProgressMonitor monitor) throws Exception
  {
    // Calling stop before start, or a second time, does nothing, because stopClusterNodeServices
    // clears the registry field.
    if (fClusterNodeRegistry != null)
    {
      stopClusterNodeServices();
      stopClusterNodePropertyServices();
    }
  }

  private void stopClusterNodePropertyServices()
  {
    IClassPersistencyService<ClusterNodePropertyData> classPersistencyService = null;
    // The service is looked up again here because start does not keep the returned instance.
    classPersistencyService = fPersistencyService.getClassPersistencyService(ClusterNodePropertyData.class);
    if (classPersistencyService != null)
    {
      classPersistencyService.stop();
      fPersistencyService.removeClassPersistencyService(ClusterNodePropertyData.class);
    }
  }

  private void stopClusterNodeServices()
  {
    IClassPersistencyService<ClusterNodeData> classPersistencyService = null;
    if (fClusterNodeRegistry != null)
    {
      fClusterNodeRegistry.stop();
      fClusterNodeRegistry = null;
    }

    classPersistencyService = fPersistencyService.getClassPersistencyService(ClusterNodeData.class);
    if (classPersistencyService != null)
    {
      // The listener is detached before the service stops, so no write notification reaches
      // notifyListeners during or after shutdown.
      classPersistencyService.removeClassPeristencyServiceListener(fClusterClassPersistencySrvListener);
      classPersistencyService.stop();
      fPersistencyService.removeClassPersistencyService(ClusterNodeData.class);
    }
  }

  IPersistencyService getPersistencyService()
  {
    return fPersistencyService;
  }

  /**
   * The name is chosen in three steps: a non-blank licence parameter, otherwise the stored
   * cluster.name property, otherwise the built-in default. A licence value of only spaces counts
   * as blank and falls through to the stored property.
   */
  public String getClusterName() throws PersistencyException
  {
    // A cluster name from the licence takes precedence
    String clusterName = SignedLicence.getParam("server.cluster.name");
    if(!StringUtils.isBlank(clusterName))
    {
      return clusterName;
    }    
    
    final IClassPersistencyService<SystemPropertyData> classPersistencyService = fPersistencyService
            .getClassPersistencyService(SystemPropertyData.class);
    // Reads inside a transaction; a missing property record yields null instead of an exception.
    clusterName = classPersistencyService.execute(transaction -> {
      IPersistentObjectHandle<SystemPropertyData> handle =
              classPersistencyService.read(transaction, "cluster.name");
      if (handle == null)
      {
        return null;
      }
      else
      {
        return handle.getObject(transaction).getPropertyValue();
      }
    });
    // The default is returned both when no record exists and when the stored value itself is null.
    if (clusterName == null)
    {
      return "IvyCluster";
    }
    return clusterName;
  }

  public void setClusterName(final String clusterName) throws PersistencyException
  {

    final IClassPersistencyService<SystemPropertyData> classPersistencyService = fPersistencyService
            .getClassPersistencyService(SystemPropertyData.class);
    // Update and insert happen in one transaction, so the property is either rewritten or created,
    // never both.
    classPersistencyService.executeWithoutResult(transaction -> {
      IPersistentObjectHandle<SystemPropertyData> handle = classPersistencyService
              .read(transaction, "cluster.name");

      if (handle != null)
      {
        // write/update
        SystemPropertyData data = handle.getObject(transaction);
        // The return value of setPropertyValue is what gets written, so the original object is not
        // assumed to change in place.
        data = data.setPropertyValue(clusterName);
        classPersistencyService.write(transaction, data);
      }
      else
      {
        // create it
        SystemPropertyData data = new SystemPropertyData("cluster.name", clusterName, false);
        classPersistencyService.create(transaction, data);
      }

    });
  }

  public void registerClusterNodeProperty(String clusterNodePropertyName,
          String defaultValue, UserInterfaceFormat userInterfaceFormat, String descriptionReference)
  {
    // Convenience overload that registers the property with no enum values.
    registerClusterNodeProperty(clusterNodePropertyName, defaultValue, userInterfaceFormat,
            descriptionReference, null);
  }

  public void registerClusterNodeProperty(String clusterNodePropertyName,
          String defaultValue, UserInterfaceFormat userInterfaceFormat,
          String descriptionReference, String[] enumValues)
  {
    // With assertions enabled a duplicate name fails here; without them, the guard below keeps the
    // first registration and silently ignores later ones.
    assert !fClusterNodePropertiesMetaData.containsKey(clusterNodePropertyName) : "Cluster node property already registered";

    if (!fClusterNodePropertiesMetaData.containsKey(clusterNodePropertyName))
    {
      fClusterNodePropertiesMetaData.put(clusterNodePropertyName, new PropertyMetaData(
              defaultValue, userInterfaceFormat, descriptionReference, "", enumValues));
    }
  }

  /**
   * Returns null for a property name that was never registered.
   */
  PropertyMetaData getClusterNodePropertyMetaData(String clusterNodePropertyName)
  {
    return fClusterNodePropertiesMetaData.get(clusterNodePropertyName);
  }

  public void deleteClusterNode(long identifier) throws PersistencyException
  {
    fClusterNodes.deleteChild(identifier);
  }

  public IClusterNode findClusterNode(long identifier) throws PersistencyException
  {
    return fClusterNodes.find().byId(identifier);
  }

  public IClusterNode findClusterNode(String hostName, int localIdentifier)
          throws PersistencyException
  {
    // Linear search in id order that returns the first match, or null when none matches; the cast
    // assumes every node comes from this manager's registry, which creates only ClusterNode
    // objects.
    for (IClusterNode clusterNode : getClusterNodes())
    {
      if (((ClusterNode) clusterNode).isNodeNameEqual(hostName, localIdentifier))
      {
        return clusterNode;
      }
    }
    return null;
  }

  /**
   * Builds a comma-separated list of ipAddress[port] entries in id order; for example, two nodes
   * with ports 7800 and 7801 give "hostA[7800],hostB[7801]". With no nodes the result is an empty
   * string.
   */
  String getInitialHosts() throws PersistencyException
  {
    StringBuilder initialHosts = new StringBuilder();
    List<IClusterNode> clusterNodes = getClusterNodes();
    for (IClusterNode node : clusterNodes)
    {
      // A comma is added before every entry except the first, so the list has no leading or
      // trailing separator.
      if (initialHosts.length() > 0)
      {
        initialHosts.append(',');
      }
      initialHosts.append(node.getIpAddress());
      initialHosts.append('[');
      initialHosts.append(node.getIpPort());
      initialHosts.append(']');
    }
    return initialHosts.toString();
  }

  /**
   * Synchronized like notifyListeners, so the lists are not changed while a notification iterates
   * them; with assertions enabled, adding a listener that is already registered in either list
   * fails.
   */
  public synchronized void addClusterConfigurationChangeListener(
          IClusterConfigurationChangeListener listener, boolean localEventsOnly)
  {
    assert listener != null : "Can not register a non existing listener!";
    assert !fConfigChangeListeners.contains(listener) : "Listener must not be registered";
    assert !fConfigChangeListenersOnlyLocal.contains(listener) : "Listener must not be registered";

    if (localEventsOnly)
    {
      fConfigChangeListenersOnlyLocal.add(listener);
    }
    else
    {
      fConfigChangeListeners.add(listener);
    }
  }

  public synchronized void removeClusterConfigurationChangeListener(
          IClusterConfigurationChangeListener listener)
  {
    assert listener != null : "Listener cannot be null!";
    assert fConfigChangeListeners.contains(listener)
            || fConfigChangeListenersOnlyLocal.contains(listener) : "Listener must be registered to remove";

    // The caller does not say which list holds the listener, so both are tried; removing from a
    // list that does not hold it does nothing.
    fConfigChangeListeners.remove(listener);
    fConfigChangeListenersOnlyLocal.remove(listener);
  }

  /**
   * Called from the class persistency listener with the key of the written node record, and holds
   * this manager's lock while listeners run.
   */
  synchronized void notifyListeners(Object key)
  {
    IClusterNode changedNode;
    try
    {
      // A null result means no node exists for the key anymore, so the write is not reported.
      changedNode = fClusterNodes.find().byId(key);
      if (changedNode == null)
      // Object has been deleted: please notify no-one!
      {
        return;
      }
      else
      {
        IClusterConfigurationEvent event = new ClusterConfigurationEvent(changedNode);
        // For the local node, local-only listeners are told first, then all-node listeners; for
        // other nodes only the all-node listeners are told.
        if (changedNode.isLocal())
        {
          for (IClusterConfigurationChangeListener listener : fConfigChangeListenersOnlyLocal)
          {
            listener.clusterConfigurationChanged(event);
          }
        }
        
        for (IClusterConfigurationChangeListener listener : fConfigChangeListeners)
        {
          listener.clusterConfigurationChanged(event);
        }
      }
    }
    catch (PersistencyException ex)
    {
      // A failed lookup is only logged, so no listener hears about this write.
      LOGGER.error("Could not read cluster node object from persistency!", ex);
    }
  }
}
