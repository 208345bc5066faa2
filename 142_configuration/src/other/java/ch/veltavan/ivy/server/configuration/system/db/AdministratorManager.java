/*
 * Keeps editable working lists of administrators and cluster nodes next to snapshots of what was
 * last read from the system database, plus six web-server system properties for the local cluster
 * node. On a CONNECTED notification it creates and starts a database-backed IAdministratorManager
 * and loads all three; any other state drops the lists and stops that manager. Callers edit the
 * working lists through add and remove, then call the store methods. Each store method deletes
 * what vanished from the working list, writes the rest, and reloads from the database in a finally
 * block, so the lists always reflect the stored state afterwards.
 */
package ch.veltavan.ivy.server.configuration.system.db;

import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.scripting.objects.List;
import ch.veltavan.ivy.security.Administrator;
import ch.veltavan.ivy.security.IAdministratorManager;
import ch.veltavan.ivy.security.SecurityManagerFactory;
import ch.veltavan.ivy.server.configuration.Configuration;
import ch.veltavan.log.Logger;
import ch.veltavan.util.Property;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

public class AdministratorManager implements IConnectionListener
{
  private static final Logger LOGGER = Logger.getPackageLogger(AdministratorManager.class);

  /**
   * The working list is what add and remove change, and the loaded list is the snapshot that
   * storeAdministrators compares it with. Both are replaced rather than cleared on every read and
   * disconnect, so a list obtained earlier from getAdministrators goes stale after a store.
   */
  private List<Administrator> administrators = List.create(Administrator.class);
  private List<Administrator> loadedAdministrators = List.create(Administrator.class);
  private List<ClusterNode> clusterNodes = List.create(ClusterNode.class);
  private List<ClusterNode> loadedClusterNodes = List.create(ClusterNode.class);

  private Configuration configuration;
  private boolean connected = false;
  /**
   * This is null before the first CONNECTED state and after any other state, and every store
   * method returns false while it is null.
   */
  private IAdministratorManager administratorManager;

  /**
   * The else branch of connectionStateChanged never touches this list, so it keeps its last values
   * after a disconnect.
   */
  private List<Property> systemProperties = List.create(Property.class);
  
  public AdministratorManager(Configuration _configuration)
  {
    this.configuration = _configuration;
  }
  
  public List<Administrator> getAdministrators()
  {
    return this.administrators;
  }
  
  /**
   * Duplicates are detected by exact, case-sensitive name only. If "admin" is already present, a
   * second administrator named "admin" is rejected with false and the list stays unchanged.
   */
  public boolean addAdministrator(Administrator administrator)
  {
    if (!existsAdministrator(administrator.getName()))
    {
      return this.administrators.add(administrator);
    }
    return false;
  }
  
  public boolean removeAdministrator(Administrator administrator)
  {
    return this.administrators.remove(administrator);
  }
  
  public boolean existsAdministrator(String name)
  {
    Iterator iterator = this.administrators.iterator();
    while (iterator.hasNext()) {
      Administrator administrator = (Administrator)iterator.next();
      if (administrator.getName().equals(name))
      {
        return true;
      }
    }
    return false;
  }
  
  /**
   * A loaded administrator missing from the working list is deleted, and then every working
   * administrator is saved, changed or not. So the result is true whenever anything was deleted or
   * the working list is non-empty. For example, loaded [a, b] and working [b, c] deletes a, saves
   * b and c, and returns true.
   */
  public synchronized boolean storeAdministrators() {
    if (this.administratorManager == null) {
      return false;
    }
    try {
      
      synchronized (this) {
        boolean storeConfiguration = false;  
        Iterator iterator; 
        for(iterator = this.loadedAdministrators.iterator(); iterator.hasNext();)
        {
          Administrator admin = (Administrator)iterator.next();
          
          if (!this.administrators.contains(admin)) {
            storeConfiguration = true;
            this.administratorManager.deleteAdministrator(admin);
          }
        }

        for(iterator = this.administrators.iterator(); iterator.hasNext();)
        {
          Administrator admin = (Administrator)iterator.next();
          storeConfiguration = true;
          this.administratorManager.saveAdministrator(admin);
        }
        return storeConfiguration;
      }
    }
    finally
    {
      // The reload runs even if a delete or save throws, so edits that were not stored are
      // discarded and both lists match the database again.
      readAdministrators();
    }
  }

  @Override
  public void connectionStateChanged(ConnectionState state)
  {
    // Only CONNECTED creates a manager. CONNECTING, the wrong-version states and the failure
    // states all take the teardown branch below.
    if (state == ConnectionState.CONNECTED) {
      this.administratorManager = SecurityManagerFactory.createAdministratorManager(this.configuration.getSystemDatabaseConnectionConfiguration());

      try
      {
        // start must run before any read. connected becomes true only after all three reads
        // succeed; on failure the new manager stays assigned while connected stays false.
        this.administratorManager.start();
        readAdministrators();
        readSystemProperties();
        readClusterNodes();
        this.connected = true;
      }
      catch (Exception ex)
      {
        if ((ex instanceof RuntimeException)) {
          // Runtime exceptions pass through unchanged, and checked ones are wrapped in
          // PersistencyException.
          throw ((RuntimeException)ex);
        }
        throw new PersistencyException(ex);
      }


    }
    else
    {
      // Unsaved edits in the working lists are lost here. A failing stop is only logged, and the
      // field is nulled regardless.
      synchronized (this) {
        this.administrators = List.create(Administrator.class);
        this.loadedAdministrators = List.create(Administrator.class);
        this.clusterNodes = List.create(ClusterNode.class);
        this.loadedClusterNodes = List.create(ClusterNode.class);
        this.connected = false;
        if (this.administratorManager != null) {
          try {
            this.administratorManager.stop();
          } catch (Exception ex) {
            LOGGER.error("Could not stop administrator manager", ex);
          }
          this.administratorManager = null;
        }
      }
    }
  }
  
  /**
   * Builds one node per stored identifier, fetching host name, local identifier, address and port
   * with separate calls. Both lists receive the same node objects, so setIpAddress or setIpPort on
   * a working node also changes the snapshot. That is why storeClusterNodes compares against the
   * database rather than the loaded list.
   */
  private void readClusterNodes() {
    synchronized (this) {
      ArrayList<ClusterNode> nodes = new ArrayList<>();
      for (Long clusterNodeId : this.administratorManager.getClusterNodeIdentifiers()) {
        ClusterNode clusterNode = new ClusterNode(clusterNodeId, this.administratorManager.getClusterNodeHostName(clusterNodeId), this.administratorManager.getClusterNodeLocalIdentifier(clusterNodeId), this.administratorManager.getClusterNodeIpAddress(clusterNodeId), this.administratorManager.getClusterNodeIpPort(clusterNodeId));

        nodes.add(clusterNode);
      }
      
      this.loadedClusterNodes = List.create(ClusterNode.class, new ArrayList(nodes));
      this.clusterNodes = List.create(ClusterNode.class, new ArrayList(nodes));
    }
  }
  
  public boolean isConnected()
  {
    return this.connected;
  }

  /**
   * As with cluster nodes, the two lists are separate copies but hold the same Administrator
   * objects.
   */
  private void readAdministrators() {
    synchronized (this) {
      java.util.List<Administrator> admins = this.administratorManager.getAdministrators();
      this.loadedAdministrators = List.create(Administrator.class, new ArrayList(admins));
      this.administrators = List.create(Administrator.class, new ArrayList(admins));
    }
  }

  /**
   * The list is cleared first so repeated reads do not duplicate entries. Each default is then
   * overwritten by the database value for the local cluster node when one exists. For example, a
   * stored "WebServer.HTTP.Port" of "9080" replaces "8080", and the other five keep their
   * defaults.
   */
  private void readSystemProperties() throws PersistencyException
  {
    this.systemProperties.clear();

    this.systemProperties.add(new Property("WebServer.HTTP.Enabled", "true"));
    this.systemProperties.add(new Property("WebServer.HTTP.Port", "8080"));
    this.systemProperties.add(new Property("WebServer.HTTPS.Enabled", "true"));
    this.systemProperties.add(new Property("WebServer.HTTPS.Port", "8443"));
    this.systemProperties.add(new Property("WebServer.AJP.Enabled", "true"));
    this.systemProperties.add(new Property("WebServer.AJP.Port", "8009"));

    for(Property prop : this.systemProperties)
    {
      String value = this.administratorManager.getConfigurationPropertyValue(this.configuration.getLocalClusterNodeIdentifier(), prop.getName());
      if (value != null)
        prop.setValue(value);
    }
  }

  /**
   * Every property in the list is written, changed or not, so the result is true whenever the list
   * holds entries.
   */
  public synchronized boolean storeSystemProperties()
  {
    if (this.administratorManager == null) {
      return false;
    }
    try
    {
      for (Property prop : this.systemProperties)
      {
        this.administratorManager.setConfigurationPropertyValue(this.configuration.getLocalClusterNodeIdentifier(), prop.getName(), prop.getValue());
      }
      return !this.systemProperties.isEmpty();
    }
    finally
    {
      // The reload replaces the Property objects, so references from earlier getSystemProperty
      // calls no longer belong to the list.
      readSystemProperties();
    }
  }

  public List<Property> getSystemProperties() {
    return this.systemProperties;
  }

  /**
   * Looks up by exact name in the cached list and returns null when the name is absent or no read
   * has happened yet.
   */
  public Property getSystemProperty(String name) {
    Iterator iterator = this.systemProperties.iterator();
    while (iterator.hasNext()) {
      Property prop = (Property)iterator.next();
      if (prop.getName().equals(name)) {
        return prop;
      }
    }
    return null;
  }

  /**
   * Reads straight from the database rather than the cached list, and needs a connected manager
   * because administratorManager is dereferenced.
   */
  public String getProperty(String propertyName)
  {
    return this.administratorManager.getConfigurationPropertyValue(this.configuration.getLocalClusterNodeIdentifier(), propertyName);
  }

  /**
   * Writes immediately without touching systemProperties, so one of the six cached properties
   * keeps its old value until the next read.
   */
  public void storeProperty(String propertyName, String propertyValue)
  {
    this.administratorManager.setConfigurationPropertyValue(this.configuration.getLocalClusterNodeIdentifier(), propertyName, propertyValue);
  }
  
  public List<ClusterNode> getClusterNodes()
  {
    return this.clusterNodes;
  }
  
  /**
   * Two nodes count as equal when they share host name and local identifier; address and port are
   * ignored. So adding ("srv", 1, other address) next to an existing ("srv", 1) returns false.
   */
  public boolean addClusterNode(ClusterNode clusterNode)
  {
    if (!existsClusterNode(clusterNode))
    {
      return this.clusterNodes.add(clusterNode);
    }
    return false;
  }
  
  public boolean removeClusterNode(ClusterNode clusterNode)
  {
    return this.clusterNodes.remove(clusterNode);
  }
  
  public boolean existsClusterNode(ClusterNode clusterNode)
  {
    Iterator iterator = this.clusterNodes.iterator();
    while (iterator.hasNext()) {
      ClusterNode node = (ClusterNode)iterator.next();
      if ((node.getHostName().equals(clusterNode.getHostName())) && (node.getLocalIdentifier() == clusterNode.getLocalIdentifier()))
      {
        return true;
      }
    }
    return false;
  }
  
  /**
   * The result is true only when something was deleted or created, unlike storeAdministrators. For
   * example, stored node 7 with port 8080 edited to 8081 is deleted and created again; after the
   * reload it carries whatever identifier the database assigns.
   */
  public synchronized boolean storeClusterNodes() {
    if (this.administratorManager == null) {
      return false;
    }
    try {
      synchronized (this) {
        boolean storeConfiguration = false;
        Iterator iterator; 
        for(iterator = this.loadedClusterNodes.iterator(); iterator.hasNext();)
        {
          ClusterNode clusterNode = (ClusterNode)iterator.next();
          if (!this.clusterNodes.contains(clusterNode)) {
            storeConfiguration = true;
            this.administratorManager.deleteClusterNode(clusterNode.getIdentifier());
          }
        }

        // only nodes without an identifier are new and have to be created; a stored node whose
        // address or port changed is deleted and created again, as ConfigClusterCommand updates one
        for(iterator = this.clusterNodes.iterator(); iterator.hasNext();)
        {
          ClusterNode clusterNode = (ClusterNode)iterator.next();
          // Working and loaded nodes are the same objects, so an edit can only be detected by
          // reading the stored address and port for the identifier.
          boolean changed = clusterNode.getIdentifier() != null
                  && (!Objects.equals(clusterNode.getIpAddress(), this.administratorManager.getClusterNodeIpAddress(clusterNode.getIdentifier()))
                  || clusterNode.getIpPort() != this.administratorManager.getClusterNodeIpPort(clusterNode.getIdentifier()));
          if (changed) {
            this.administratorManager.deleteClusterNode(clusterNode.getIdentifier());
          }
          if (clusterNode.getIdentifier() == null || changed) {
            storeConfiguration = true;
            this.administratorManager.createClusterNode(clusterNode.getHostName(), clusterNode.getLocalIdentifier(), clusterNode.getIpAddress(), clusterNode.getIpPort());
          }
        }
        return storeConfiguration;
      }
    }
    finally
    {
      // The reload also gives newly created nodes their database identifiers, so a second store
      // does not create them again.
      readClusterNodes();
    }
  }
}
