/*
 * Manages administrator accounts, configuration properties and cluster node data on top of a
 * database persistency service. start() must finish before any other method is called, because it
 * builds every service field. It starts a job manager and the persistency service, creates the
 * user, role and system-property services, and reads the System application id with plain SQL. It
 * then starts the cluster configuration manager, registers six web server node properties with
 * defaults, and builds the helper that finds the SystemAdministrator role. Property reads prefer a
 * cluster node's value over the system value, while writes go to both.
 */
package ch.veltavan.ivy.security.internal;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.db.jdbc.DatabaseUtil;
import ch.veltavan.ivy.cluster.restricted.ClusterManagerFactory;
import ch.veltavan.ivy.cluster.restricted.IClusterConfigurationManager;
import ch.veltavan.ivy.cluster.restricted.IClusterNode;
import ch.veltavan.ivy.job.IJobManager;
import ch.veltavan.ivy.job.JobManagerFactory;
import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IPersistencyService;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.cache.distribution.CacheDistributor;
import ch.veltavan.ivy.persistence.client.ClassPersistencyServiceImplementationFactory;
import ch.veltavan.ivy.persistence.db.DatabasePersistencyServiceFactory;
import ch.veltavan.ivy.persistence.db.DatabaseTransaction;
import ch.veltavan.ivy.persistence.db.data.SystemPropertyData;
import ch.veltavan.ivy.security.Administrator;
import ch.veltavan.ivy.security.IAdministratorManager;
import ch.veltavan.ivy.security.internal.data.RoleData;
import ch.veltavan.ivy.security.internal.data.UserData;
import ch.veltavan.ivy.system.IProperty;
import ch.veltavan.ivy.system.UserInterfaceFormat;
import ch.veltavan.util.crypto.HashedPasswordVerifier;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("restriction")
public class AdministratorManager
        implements
          IAdministratorManager
{
  /**
   * Set only by the constructor and read only by start() to create the persistency service.
   */
  private DatabaseConnectionConfiguration databaseConnectionConfiguration;
  private IClassPersistencyService<UserData> users;
  private IClassPersistencyService<RoleData> roles;
  private IClassPersistencyService<SystemPropertyData> systemProperties;
  private IPersistencyService persistencyService;
  /**
   * Key of the IWA_Application row named 'System', set during start(); new administrators are
   * created under it and the helper looks up the role with it.
   */
  private long applicationId;
  private IClusterConfigurationManager clusterConfigurationManager;
  /**
   * Created last in start(), so getAdministrators and createAdministrator need a completed start.
   */
  private ReadSystemAdministratorsHelper systemAdministratorHelper;
  private IJobManager jobManager;

  public AdministratorManager(DatabaseConnectionConfiguration _databaseConnectionConfiguration)
  {
    assert _databaseConnectionConfiguration != null : "Parameter _databaseConnectionConfiguration must not be null";

    this.databaseConnectionConfiguration = _databaseConnectionConfiguration;
  }

  /*
   * (non-Javadoc)
   * @see ch.veltavan.ivy.security.IAdministratorManager#saveAdministrator(ch.veltavan.ivy.security.Administrator)
   */
  @Override
  public void saveAdministrator(final Administrator administrator)
          throws PersistencyException
  {
    // A null key marks an administrator not yet stored, so this path creates it, and a password is
    // then mandatory.
    if (administrator.getKey() == null)
    {
      if (administrator.getNewPassword() == null)
      {
        throw new IllegalArgumentException("Password must be set to create an administrator");
      }
      createAdministrator(administrator.getName(), administrator.getFullName(), administrator.getEMailAddress(),
              administrator.getNewPassword());
    }
    else
    {
      if (administrator.getNewPassword() != null)
      {
        // The password change commits in its own transaction before the detail change, so a
        // failure in changeAdministrator leaves the new password in place.
        changeAdministratorPassword(administrator.getKey(), administrator.getNewPassword());
      }
      // Only full name and e-mail address are written here; the login name is not updated.
      if (administrator.hasChanged())
      {
        changeAdministrator(administrator.getKey(), administrator.getFullName(), administrator.getEMailAddress());
      }
    }
  }

  private void changeAdministratorPassword(final Object key, final String password) throws PersistencyException
  {
    // Read-modify-write in one transaction; only the hash of the password is stored, and the
    // object returned by the setter is what gets written.
    users.executeWithoutResult(transaction -> {
      IPersistentObjectHandle<UserData> handle = users.read(transaction, key);
      UserData admin = handle.getObject(transaction);
      UserData modified = admin.setPasswordHash(HashedPasswordVerifier.hash(password));
      users.write(transaction, modified);
    });
  }

  private void changeAdministrator(final Object key, final String fullName, final String email)
          throws PersistencyException
  {
    users.executeWithoutResult(transaction -> {
      IPersistentObjectHandle<UserData> handle = users.read(transaction, key);
      UserData admin = handle.getObject(transaction);
      // The setters' return values are chained and written, so both the e-mail address and the
      // full name end up in the single write.
      UserData modified = admin.setEMailAddress(email);
      modified = modified.setFullName(fullName);
      users.write(transaction, modified);
    });
  }

  private void createAdministrator(final String name, final String fullName, final String eMailAddress,
          final String password) throws PersistencyException
  {
    // Key allocation, user creation and the role link share one transaction, so a missing role
    // rolls back the user creation as well.
    users.executeWithoutResult(transaction -> {
      Long nextKey = users.getNextKey(transaction);

      // The user belongs to the System application read in start(), holds a hashed password and
      // starts in state ACTIVE.
      UserData user = new UserData(nextKey, applicationId, name, fullName, HashedPasswordVerifier.hash(password),
              null, null, eMailAddress, 0, UserState.ACTIVE);
      users.create(transaction, user);

      // This user-to-role link is what ReadSystemAdministratorsHelper.getAdministrators reads, so
      // it is what makes the user show up as an administrator.
      users.addRelated(transaction, UserData.USERROLE, user.getKey(),
              systemAdministratorHelper.getSystemAdministratorRoleId(transaction));
    });
  }

  /*
   * (non-Javadoc)
   * @see
   * ch.veltavan.ivy.security.IAdministratorManager#deleteAdministrator(ch
   * .veltavan.ivy.security.Administrator)
   */
  @Override
  public void deleteAdministrator(Administrator administrator) throws PersistencyException
  {
    // The user record is read by the administrator's key and then deleted within the same
    // transaction.
    users.executeWithoutResult(transaction -> {
      UserData user = users.read(transaction, administrator.getKey()).getObject(transaction);
      this.users.delete(transaction, user);
    });
  }

  /*
   * (non-Javadoc)
   * @see ch.veltavan.ivy.security.IAdministratorManager#getAdministrators()
   */
  @Override
  public List<Administrator> getAdministrators() throws PersistencyException
  {
    return this.systemAdministratorHelper.getAdministrators();
  }

  /*
   * (non-Javadoc)
   * @see ch.veltavan.ivy.security.IAdministratorManager#getConfigurationPropertyValue(int,
   * java.lang.String)
   */
  @Override
  public String getConfigurationPropertyValue(int localClusterNodeIdentifier, String propertyName)
          throws PersistencyException
  {
    // A negative identifier skips the cluster lookup; for example, -1 reads only the system
    // property, while 0 falls back to it when node 0 is unknown or lacks the property.
    if (localClusterNodeIdentifier >= 0)
    {
      String value = getClusterProperty(localClusterNodeIdentifier, propertyName);
      if (value != null)
      {
        return value;
      }
    }
    return getSystemProperty(propertyName);
  }

  private String getClusterProperty(int localClusterNodeIdentifier, String propertyName)
  {
    // Null when no node matches this host and local identifier, which makes the caller fall back
    // to the system value.
    IClusterNode clusterNode = findLocalClusterNode(localClusterNodeIdentifier);
    if (clusterNode == null)
    {
      return null;
    }

    IProperty property = clusterNode.getConfigurationProperty(propertyName);
    if (property == null)
    {
      return null;
    }
    return property.getValue();
  }

  private String getSystemProperty(final String propertyName)
  {
    // The property name is used as the key; null is returned when no row exists for it.
    return systemProperties.execute((transaction) -> {
      IPersistentObjectHandle<SystemPropertyData> handle = systemProperties.read(transaction, propertyName);
      if (handle != null)
      {
        SystemPropertyData data = handle.getObject(transaction);
        return data.getPropertyValue();
      }
      return null;
    });
  }

  /*
   * (non-Javadoc)
   * @see ch.veltavan.ivy.security.IAdministratorManager#setConfigurationPropertyValue(int,
   * java.lang.String, java.lang.String)
   */
  @Override
  public void setConfigurationPropertyValue(int localClusterNodeIdentifier, String propertyName, String propertyValue)
          throws PersistencyException
  {
    // With a non-negative identifier the value is written on the node and also as a system
    // property; the system write happens in every case.
    if (localClusterNodeIdentifier >= 0)
    {
      setClusterProperty(localClusterNodeIdentifier, propertyName, propertyValue);
    }
    setSystemProperty(propertyName, propertyValue);
  }

  /**
   * An unknown node raises IllegalArgumentException before the system property is written, while a
   * node lacking the property is left unchanged.
   */
  private void setClusterProperty(int localClusterNodeIdentifier, String propertyName, String propertyValue)
  {
    IClusterNode clusterNode = findLocalClusterNode(localClusterNodeIdentifier);
    if (clusterNode == null)
    {
      throw new IllegalArgumentException("Cluster node with identifier " + localClusterNodeIdentifier + " not found");
    }

    IProperty property = clusterNode.getConfigurationProperty(propertyName);
    if (property != null)
    {
      property.setValue(propertyValue);
    }
  }

  private void setSystemProperty(final String propertyName, final String propertyValue)
  {
    // Updates the existing row, or creates a new one when none exists for the name.
    this.systemProperties.executeWithoutResult((transaction) -> {
      IPersistentObjectHandle<SystemPropertyData> handle = systemProperties.read(transaction, propertyName);
      if (handle != null)
      {
        SystemPropertyData data = handle.getObject(transaction);
        data = data.setPropertyValue(propertyValue);
        systemProperties.write(transaction, data);
      }
      else
      {
        SystemPropertyData data = new SystemPropertyData(propertyName, propertyValue, false);
        systemProperties.create(transaction, data);
      }
    });
  }

  /**
   * A node is identified by the canonical name of the local host together with its local
   * identifier; an unresolvable host becomes a PersistencyException.
   */
  private IClusterNode findLocalClusterNode(int localClusterNodeIdentifier) throws PersistencyException
  {
    try
    {
      return clusterConfigurationManager.findClusterNode(InetAddress.getLocalHost().getCanonicalHostName(),
              localClusterNodeIdentifier);
    }
    catch (UnknownHostException ex)
    {
      throw new PersistencyException(ex);
    }
  }

  @Override
  public void start() throws Exception
  {
    ClassLoader classLoader = null;

    try
    {
      // The job manager is started first because the persistency service is created with it.
      this.jobManager = JobManagerFactory.createJobManager();
      this.jobManager.start(null);

      this.persistencyService = DatabasePersistencyServiceFactory.createDatabasePersistencyService(
              this.databaseConnectionConfiguration, new CacheDistributor(), this.jobManager, null);

      this.persistencyService.start();

      // The context class loader is swapped to this class's loader while the class services are
      // created and restored in finally, even when creation fails.
      classLoader = Thread.currentThread().getContextClassLoader();
      try
      {
        Thread.currentThread().setContextClassLoader(this.getClass().getClassLoader());
        this.users = ClassPersistencyServiceImplementationFactory
                .createAndStartClassPersistencyService(persistencyService, UserData.class);

        this.roles = ClassPersistencyServiceImplementationFactory
                .createAndStartClassPersistencyService(persistencyService, RoleData.class);

        // The system property service is fetched from the persistency service rather than created
        // and started like the other two.
        this.systemProperties = persistencyService.getClassPersistencyService(SystemPropertyData.class);
      }
      finally
      {
        Thread.currentThread().setContextClassLoader(classLoader);
      }

      // Runs in a users transaction and queries through the transaction's own JDBC connection,
      // which requires it to be a DatabaseTransaction.
      this.users.executeWithoutResult((IPersistentTransaction transaction) -> {

        // get system application id
        Statement stmt = null;
        ResultSet result = null;
        Connection connection = ((DatabaseTransaction) transaction).getDbConnection().getConnection();

        try
        {
          stmt = connection.createStatement();
          result = stmt.executeQuery("SELECT ApplicationId FROM IWA_Application WHERE Name='System'");

          if (result.next())
          {
            // Assigns the outer instance's field from inside the lambda, so applicationId is only
            // valid after this transaction has finished.
            AdministratorManager.this.applicationId = result.getLong(1);
          }
          else
          {
            // Start fails when no application named System exists.
            throw new PersistencyException("Missing system application");
          }
        }
        catch (SQLException ex)
        {
          throw new PersistencyException("Could not read system application id", ex);
        }
        finally
        {
          // Statement and result set are closed here, but the connection is not, since it belongs
          // to the transaction.
          DatabaseUtil.closeQuietly(stmt);
          DatabaseUtil.closeQuietly(result);
        }
      });

      // Six node properties are registered with defaults: HTTP, HTTPS and AJP, each with an on/off
      // switch and a port (8080, 8443, 8009).
      this.clusterConfigurationManager = ClusterManagerFactory.createClusterConfigurationManager(persistencyService);
      this.clusterConfigurationManager.start(null);
      this.clusterConfigurationManager.registerClusterNodeProperty("WebServer.HTTP.Enabled", "true",
              UserInterfaceFormat.ON_OFF, "");
      this.clusterConfigurationManager.registerClusterNodeProperty("WebServer.HTTP.Port", "8080",
              UserInterfaceFormat.NUMBER, "");
      this.clusterConfigurationManager.registerClusterNodeProperty("WebServer.HTTPS.Enabled", "true",
              UserInterfaceFormat.ON_OFF, "");
      this.clusterConfigurationManager.registerClusterNodeProperty("WebServer.HTTPS.Port", "8443",
              UserInterfaceFormat.NUMBER, "");
      this.clusterConfigurationManager.registerClusterNodeProperty("WebServer.AJP.Enabled", "true",
              UserInterfaceFormat.ON_OFF, "");
      this.clusterConfigurationManager.registerClusterNodeProperty("WebServer.AJP.Port", "8009",
              UserInterfaceFormat.NUMBER, "");

      // Built last because it is given the applicationId read above at construction.
      this.systemAdministratorHelper = new ReadSystemAdministratorsHelper(users, roles, applicationId);
    }
    catch (Exception ex)
    {
      // Services started so far are stopped again before the failure is passed on.
      try
      {
        // stop() checks each field for null, so it works on a partly started manager; a failure
        // while stopping is attached as suppressed to the original exception.
        stop();
      }
      catch (Exception stopEx)
      {
        ex.addSuppressed(stopEx);
      }
      // Cleared so that a later stop() does not stop these services a second time.
      this.clusterConfigurationManager = null;
      this.persistencyService = null;
      this.jobManager = null;
      throw ex;
    }
  }

  @Override
  public void stop() throws Exception
  {
    // Stops in the reverse order of start: cluster manager, persistency service, then job manager.
    if (this.clusterConfigurationManager != null)
    {
      this.clusterConfigurationManager.stop(null);
    }
    if (this.persistencyService != null)
    {
      this.persistencyService.stop();
    }
    if (this.jobManager != null)
    {
      this.jobManager.stop(null);
    }
  }

  /*
   * @see ch.veltavan.ivy.cluster.restricted.IClusterConfigurationManager#createClusterNode(java.lang.String,
   * int, java.lang.String, int)
   */
  @Override
  public void createClusterNode(String hostName, int localIdentifier, String ipAddress, int ipPort)
          throws PersistencyException
  {

    // Delegates to the cluster configuration manager started in start().
    this.clusterConfigurationManager.createClusterNode(hostName, localIdentifier, ipAddress, ipPort);
  }

  /*
   * @see
   * ch.veltavan.ivy.cluster.restricted.IClusterConfigurationManager#deleteClusterNode(java.lang.Long)
   */
  @Override
  public void deleteClusterNode(Long identifier) throws PersistencyException
  {
    this.clusterConfigurationManager.deleteClusterNode(identifier);
  }

  /*
   * @see
   * ch.veltavan.ivy.cluster.restricted.IClusterConfigurationManager#getClusterNodeHostName(java.lang.Long
   * )
   */
  @Override
  public String getClusterNodeHostName(Long clusterNodeId) throws PersistencyException
  {
    // Null when no node has this database id.
    IClusterNode clusterNode = this.clusterConfigurationManager.findClusterNode(clusterNodeId);

    return clusterNode == null ? null : clusterNode.getHostName();
  }

  /*
   * @see ch.veltavan.ivy.cluster.restricted.IClusterConfigurationManager#getClusterNodeIdentifiers()
   */
  @Override
  public List<Long> getClusterNodeIdentifiers() throws PersistencyException
  {
    // Collects the nodes' database ids, not their local identifiers.
    List<Long> identifiers = new ArrayList<Long>();

    for (IClusterNode clusterNode : this.clusterConfigurationManager.getClusterNodes())
    {
      identifiers.add(clusterNode.getId());
    }

    return identifiers;
  }

  /*
   * @see
   * ch.veltavan.ivy.cluster.restricted.IClusterConfigurationManager#getClusterNodeLocalIdentifier(java
   * .lang.Long)
   */
  @Override
  public int getClusterNodeLocalIdentifier(Long clusterNodeId) throws PersistencyException
  {
    IClusterNode clusterNode = this.clusterConfigurationManager.findClusterNode(clusterNodeId);

    // -1 when no node has this database id.
    return clusterNode == null ? -1 : clusterNode.getLocalIdentifier();
  }

  /*
   * @see
   * ch.veltavan.ivy.cluster.restricted.IClusterConfigurationManager#getClusterNodeIpAddress(java.lang
   * .Long)
   */
  @Override
  public String getClusterNodeIpAddress(Long clusterNodeId) throws PersistencyException
  {
    IClusterNode clusterNode = this.clusterConfigurationManager.findClusterNode(clusterNodeId);

    return clusterNode == null ? null : clusterNode.getIpAddress();
  }

  /*
   * @see ch.veltavan.ivy.cluster.restricted.IClusterConfigurationManager#getClusterNodeIpPort(java.lang.
   * Long)
   */
  @Override
  public int getClusterNodeIpPort(Long clusterNodeId) throws PersistencyException
  {
    IClusterNode clusterNode = this.clusterConfigurationManager.findClusterNode(clusterNodeId);

    // -1 when no node has this database id.
    return clusterNode == null ? -1 : clusterNode.getIpPort();
  }
}
