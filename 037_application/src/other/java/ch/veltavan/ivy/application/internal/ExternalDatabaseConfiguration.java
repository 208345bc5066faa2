/*
 * Wraps one stored external database configuration and exposes its fields through
 * permission-checked getters and setters, each of which reads or changes the record through the
 * persistency base class. Connection properties live in separate property records owned by this
 * configuration: they are read into a DatabaseConnectionConfiguration, or brought in line with
 * one, in the same transaction as the main record. Environment-specific configurations are further
 * records under the same application parent. Each carries this configuration's id as its parent
 * external database id, an environment id and the same user friendly name, and the lookups here
 * find them by those columns through a lazily built children collection. getDefaultConfiguration
 * goes the other way, from an environment configuration back to the record named by its parent
 * external database id.
 */
package ch.veltavan.ivy.application.internal;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.ivy.application.ExternalDatabaseConfigurationAccessFlag;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IExternalDatabaseConfiguration;
import ch.veltavan.ivy.application.IExternalDatabaseDefaultConfiguration;
import ch.veltavan.ivy.application.internal.data.ExternalDatabaseConfigurationData;
import ch.veltavan.ivy.application.internal.data.ExternalDatabaseConfigurationPropertyData;
import ch.veltavan.ivy.application.internal.db.DbExternalDatabaseConfigurationData;
import ch.veltavan.ivy.application.restricted.IEnvironment;
import ch.veltavan.ivy.persistence.IClassPersistencyService;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectChildren;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectWithLongKey;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityDescriptor;
import ch.veltavan.ivy.security.restricted.fw.IAuthorisable;
import ch.veltavan.ivy.security.restricted.fw.PermissionCheck;
import ch.veltavan.util.Pair;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.apache.commons.lang.StringUtils;

/**
 * Wraps a database configuration in a IPersistentClientObject structure
 */
@SuppressWarnings("restriction")
public class ExternalDatabaseConfiguration
        extends PersistentClientObjectWithLongKey<ExternalDatabaseConfigurationData>
        implements IExternalDatabaseDefaultConfiguration, IExternalDatabaseConfiguration, IAuthorisable
{
  /**
   * Service for the property records; readAll and read are scoped by this configuration's key.
   */
  private IClassPersistencyService<ExternalDatabaseConfigurationPropertyData> connectionPropertyPersistencyService;
  /**
   * Built on first use by getInternalEnvironmentConfigurations and null until then.
   */
  private PersistentClientObjectChildren<ExternalDatabaseConfigurationData, IExternalDatabaseConfiguration, ExternalDatabaseConfiguration> internalEnvironmentConfigurations;
  /**
   * Used only by getDefaultConfiguration, to read the record named by the parent external database
   * id.
   */
  private IClassPersistencyService<ExternalDatabaseConfigurationData> defaultConfigurationPersistencyService;
  /**
   * Source of the persistency service, the application lookups and the factory used to build
   * environment configuration wrappers.
   */
  private ApplicationConfigurationManager applicationConfigurationManager;

  /**
   * Creates the provider that builds configuration objects for persistent data handles.
   * @param configurationManager the manager the created configurations belong to
   * @return the factory
   */
  public static IPersistentClientObjectProvider<ExternalDatabaseConfigurationData, ExternalDatabaseConfiguration> factory(final ApplicationConfigurationManager configurationManager)
  {
    // Each handle yields a new wrapper bound to the same manager; the children collection uses
    // this to turn query results into ExternalDatabaseConfiguration objects.
    return dataHandle -> new ExternalDatabaseConfiguration(configurationManager, dataHandle);
  }

  /**
   * Private, so instances come only from factory or from getDefaultConfiguration.
   */
  private ExternalDatabaseConfiguration(
          ApplicationConfigurationManager applicationConfigurationManager, IPersistentObjectHandle<ExternalDatabaseConfigurationData> dataHandle)
  {
    super(applicationConfigurationManager.getPersistencyService(), ExternalDatabaseConfigurationData.class, dataHandle);

    this.applicationConfigurationManager = applicationConfigurationManager;

    connectionPropertyPersistencyService =  applicationConfigurationManager.getPersistencyService().getClassPersistencyService(ExternalDatabaseConfigurationPropertyData.class);
    // Checked only when assertions are enabled; otherwise a missing service fails on first use.
    assert connectionPropertyPersistencyService != null: "Persistency service for the connection property must exists";

    defaultConfigurationPersistencyService = applicationConfigurationManager.getPersistencyService().getClassPersistencyService(ExternalDatabaseConfigurationData.class);
  }

  @Override
  @PermissionCheck("SESSION OWNS ExternalDatabaseConfigurationReadAccessFlags PERMISSION OR OWNS ExternalDatabaseConfigurationReadAccessFlags@SYSTEM PERMISSION")
  public EnumSet<ExternalDatabaseConfigurationAccessFlag> getAccessFlags() throws PersistencyException
  {
    // The record stores the flags in a converted form; this overload turns it back into an
    // EnumSet, and setAccessFlags does the reverse.
    return ExternalDatabaseConfigurationAccessFlag.getAccessFlags(getData().getAccessFlags());
  }

  @Override
  @PermissionCheck("SESSION OWNS ApplicationRead PERMISSION OR OWNS ApplicationRead@SYSTEM PERMISSION")
  public IApplication getApplication() throws PersistencyException
  {
    // The record's parent key is the key of the owning application.
    return this.applicationConfigurationManager.getApplication(getData().getParentKey());
  }

  @Override
  @PermissionCheck("SESSION OWNS ExternalDatabaseConfigurationReadDatabaseConnectionConfiguration PERMISSION OR OWNS ExternalDatabaseConfigurationReadDatabaseConnectionConfiguration@SYSTEM PERMISSION")
  public DatabaseConnectionConfiguration getDatabaseConnectionConfiguration() throws PersistencyException
  {
    // The main record and its property records are read in one transaction, so the returned
    // configuration combines them from the same transaction.
    return execute(tx ->
    {
      ExternalDatabaseConfigurationData data = getData(tx);
      DatabaseConnectionConfiguration databaseConnectionConfiguration = new DatabaseConnectionConfiguration(data.getConnectionUrl(), data.getDriverName(), data.getUserName(), data.getUserPassword());

      // Properties are not part of the main record, so they are added to the new object afterwards
      // through setProperty.
      readConnectionProperties(tx, databaseConnectionConfiguration);

      return databaseConnectionConfiguration;
    });
  }

  private void readConnectionProperties(IPersistentTransaction tx, final DatabaseConnectionConfiguration databaseConnectionConfiguration) throws PersistencyException
  {
    // All property records stored under this configuration's key; an empty list leaves the
    // configuration without extra properties.
    List<IPersistentObjectHandle<ExternalDatabaseConfigurationPropertyData>> propertyList = connectionPropertyPersistencyService.readAll(tx, getKey());
    Iterator<IPersistentObjectHandle<ExternalDatabaseConfigurationPropertyData>> iterator = propertyList.iterator();
    while (iterator.hasNext())
    {
      ExternalDatabaseConfigurationPropertyData connectionPropertyData = iterator.next().getObject(tx);
      databaseConnectionConfiguration.setProperty(connectionPropertyData.getPropertyName(), connectionPropertyData.getPropertyValue());
    }
  }

  @Override
  @PermissionCheck("SESSION OWNS ExternalDatabaseConfigurationReadMaxConnections PERMISSION OR OWNS ExternalDatabaseConfigurationReadMaxConnections@SYSTEM PERMISSION")
  public int getMaxConnections() throws PersistencyException
  {
    return getData().getMaxNumberOfConnections();
  }

  @Override
  @PermissionCheck("SESSION OWNS ExternalDatabaseConfigurationReadUserFriendlyName PERMISSION OR OWNS ExternalDatabaseConfigurationReadUserFriendlyName@SYSTEM PERMISSION")
  public String getUserFriendlyName() throws PersistencyException
  {
    return getData().getUserFriendlyName();
  }

  @Override
  @PermissionCheck("SESSION OWNS ExternalDatabaseConfigurationWriteAccessFlags PERMISSION OR OWNS ExternalDatabaseConfigurationWriteAccessFlags@SYSTEM PERMISSION")
  public void setAccessFlags(final EnumSet<ExternalDatabaseConfigurationAccessFlag> accessFlags)
          throws PersistencyException
  {
    assert accessFlags != null: "Parameter accessFlags must not be null";

    // The lambda returns the data object produced by the setter; the same pattern is used by every
    // setter here.
    executeDataManipulator((tx, data) -> data.setAccessFlags(ExternalDatabaseConfigurationAccessFlag.getAccessFlags(accessFlags)));
  }

  @Override
  @PermissionCheck("SESSION OWNS ExternalDatabaseConfigurationWriteDatabaseConnectionConfiguration PERMISSION OR OWNS ExternalDatabaseConfigurationWriteDatabaseConnectionConfiguration@SYSTEM PERMISSION")
  public void setDatabaseConnectionConfiguration(final DatabaseConnectionConfiguration configuration) throws PersistencyException
  {
    // Property records are synchronized first, then the lambda returns the new main record from
    // data.set, all inside the transaction given to the manipulator.
    executeDataManipulator((tx, data) ->
    {
      updateConnectionProperties(tx, configuration);
      return  data.set(configuration.getConnectionUrl(), configuration.getDriverName(), configuration.getUserName(), configuration.getPassword());
    });
  }

  private void updateConnectionProperties(IPersistentTransaction tx, DatabaseConnectionConfiguration connectionConfiguration) throws PersistencyException
  {
    // First pass deletes stored properties that the new configuration no longer has. Example:
    // stored {a, b}, new {b, c}: a is deleted here, b is compared below and c is created.
    List<IPersistentObjectHandle<ExternalDatabaseConfigurationPropertyData>> connectionPropertyList = connectionPropertyPersistencyService.readAll(tx, getKey());
    Iterator<IPersistentObjectHandle<ExternalDatabaseConfigurationPropertyData>> iterator = connectionPropertyList.iterator();
    while (iterator.hasNext())
    {
      ExternalDatabaseConfigurationPropertyData connectionPropertyData = iterator.next().getObject(tx);
      // A null value from getProperty is taken to mean the name is absent from the new
      // configuration.
      if (connectionConfiguration.getProperty(connectionPropertyData.getPropertyName()) == null)
      {
        connectionPropertyPersistencyService.delete(tx, connectionPropertyData);
      }
    }

    Iterator<String> propertyNames = connectionConfiguration.getPropertyNames();
    while (propertyNames.hasNext())
    {
      String propertyName = (String) propertyNames.next();
      // Looks up the single property record of this configuration whose PropertyName column equals
      // the name.
      IPersistentObjectHandle<ExternalDatabaseConfigurationPropertyData> propertyHandle = connectionPropertyPersistencyService.read(tx, getKey(), "PropertyName", propertyName);
      if (propertyHandle != null)
      {
        ExternalDatabaseConfigurationPropertyData connectionPropertyData = propertyHandle.getObject(tx);
        // Writes only when the value differs, so unchanged properties cause no write.
        if (!connectionConfiguration.getProperty(propertyName).equals(connectionPropertyData.getPropertyValue()))
        {
          // setPropertyValue returns the data object that is then written, so its result must
          // replace the local variable before write.
          connectionPropertyData = connectionPropertyData.setPropertyValue(connectionConfiguration.getProperty(propertyName));
          connectionPropertyPersistencyService.write(tx, connectionPropertyData);
        }
      }
      else
      {
        // A property name with no stored record gets a fresh key from getNextKey and is created
        // with this configuration's id as owner.
        ExternalDatabaseConfigurationPropertyData connectionPropertyData = new ExternalDatabaseConfigurationPropertyData(connectionPropertyPersistencyService.getNextKey(tx), getId(), propertyName, connectionConfiguration.getProperty(propertyName));
        connectionPropertyPersistencyService.create(tx, connectionPropertyData);
      }
    }
  }

  @Override
  @PermissionCheck("SESSION OWNS ExternalDatabaseConfigurationWriteMaxConnections PERMISSION OR OWNS ExternalDatabaseConfigurationWriteMaxConnections@SYSTEM PERMISSION")
  public void setMaxConnections(final int maxConnections) throws PersistencyException
  {
    // Zero or negative values are rejected before any transaction starts.
    if (maxConnections < 1)
    {
      throw new IllegalArgumentException("Parameter maxConnections must be greater than 0");
    }

    executeDataManipulator((tx, data) -> data.setMaxNumberOfConnections(maxConnections));
  }

  @Override
  @PermissionCheck("SESSION OWNS ExternalDatabaseConfigurationWriteUserFriendlyName PERMISSION OR OWNS ExternalDatabaseConfigurationWriteUserFriendlyName@SYSTEM PERMISSION")
  public void setUserFriendlyName(final String userFriendlyName) throws PersistencyException
  {
    executeDataManipulator((tx, data) -> data.setUserFriendlyName(userFriendlyName));
  }

  /**
   * Creates a record for every property without looking for existing ones, so it suits only a
   * configuration that has none yet, as in createEnvironmentConfiguration.
   */
  void createConnectionProperties(IPersistentTransaction tx, DatabaseConnectionConfiguration connectionConfiguration) throws PersistencyException
  {
    Iterator<String> propertyNames = connectionConfiguration.getPropertyNames();
    while (propertyNames.hasNext())
    {
      String propertyName = (String) propertyNames.next();

      ExternalDatabaseConfigurationPropertyData connectionPropertyData = new ExternalDatabaseConfigurationPropertyData(connectionPropertyPersistencyService.getNextKey(tx), getId(), propertyName, connectionConfiguration.getProperty(propertyName));
      connectionPropertyPersistencyService.create(tx, connectionPropertyData);
    }
  }

  /**
   * Security context and descriptor come from the owning application, looked up by the parent key
   * in the caller's transaction.
   */
  public Pair<ISecurityContext, ISecurityDescriptor> getSecurityContextAndDescriptor(IPersistentTransaction tx) throws PersistencyException
  {
    Application application = (Application) this.applicationConfigurationManager.getApplication(tx, getParentKey(tx));
    return application.getSecurityContextAndDescriptor(tx);
  }

  private PersistentClientObjectChildren<ExternalDatabaseConfigurationData, IExternalDatabaseConfiguration, ExternalDatabaseConfiguration> getInternalEnvironmentConfigurations() throws PersistencyException {
    // Lazy creation with no synchronization; the collection is scoped to the application parent
    // key, not to this configuration.
    if (this.internalEnvironmentConfigurations == null) {
      this.internalEnvironmentConfigurations = new PersistentClientObjectChildren(factory(this.applicationConfigurationManager), this.applicationConfigurationManager.getPersistencyService().getClassPersistencyService(ExternalDatabaseConfigurationData.class), getParentKey());
    }
    return this.internalEnvironmentConfigurations;
  }

  @Override
  @PermissionCheck("NOTHING")
  public IExternalDatabaseConfiguration findEnvironmentConfiguration(final String environmentName) throws PersistencyException {
      // For a null name, env stays null and null is passed as the environment filter value.
      Object env = null;
      if (environmentName != null) {
          IEnvironment environment = getApplication().findEnvironment(environmentName);
          if (environment == null) {
              // An unknown environment name raises NoSuchElementException instead of returning
              // null.
              throw new NoSuchElementException("Environment " + environmentName + " does not exist");
          }
          env = environment.getId();
      }
      // Matches on environment id and on this configuration's current user friendly name; any()
      // returns one of the matches.
      IExternalDatabaseConfiguration externalDatabaseConfiguration = getInternalEnvironmentConfigurations().find().withFilter(DbExternalDatabaseConfigurationData.COLUMN_ENVIRONMENT_ID, env)
              .withFilter(DbExternalDatabaseConfigurationData.COLUMN_USER_FRIENDLY_NAME, getUserFriendlyName())
              .any();
      return externalDatabaseConfiguration;
  }

  @Override
  @PermissionCheck("NOTHING")
  public Map<String, IExternalDatabaseConfiguration> getEnvironmentConfigurations() throws PersistencyException {
    Map<String, IExternalDatabaseConfiguration> resultMap = new HashMap<>();
    // Only the user friendly name filter applies, so the result covers every environment sharing
    // this name.
    List<IExternalDatabaseConfiguration> environmentConfigurations = getInternalEnvironmentConfigurations().find().withFilter(DbExternalDatabaseConfigurationData.COLUMN_USER_FRIENDLY_NAME, getUserFriendlyName()).all();
    for (IExternalDatabaseConfiguration environmentConfiguration : environmentConfigurations) {
      // Keys are environment names from getEnvironment, null for a record without environment id;
      // records with the same name keep only the last one put.
      resultMap.put(((ExternalDatabaseConfiguration) environmentConfiguration).getEnvironment(), environmentConfiguration);
    }
    return resultMap;
  }

  private String getEnvironment() throws PersistencyException {
      ExternalDatabaseConfigurationData data = (ExternalDatabaseConfigurationData) getData();
      // A record with no environment id has no environment and yields null.
      if (data.getEnvironmentId() == null) {
          return null;
      }
      // Resolves the environment by id through the application and takes its name; the environment
      // is expected to exist.
      return ((Application)getApplication()).findEnvironment(data.getEnvironmentId().longValue()).getName();
  }

  @Override
  public String getEnvironmentName() {
      // A null or empty environment name is reported as "Default".
      return StringUtils.defaultIfEmpty(getEnvironment(), "Default");
  }

  @Override
  @PermissionCheck("NOTHING")
  public void deleteEnvironmentConfiguration(final IExternalDatabaseConfiguration externalDatabaseConfiguration) throws PersistencyException {
    // Removes the child by id through the children collection.
    getInternalEnvironmentConfigurations().deleteChild(externalDatabaseConfiguration.getId());
  }

  @Override
  @PermissionCheck("NOTHING")
  public IExternalDatabaseConfiguration createEnvironmentConfiguration(final String environmentName, final DatabaseConnectionConfiguration connectionConfiguration, final EnumSet<ExternalDatabaseConfigurationAccessFlag> accessFlags, final int maxNumberOfConnections)
          throws PersistencyException, NoSuchElementException
  {
      // These asserts only run with assertions enabled.
      assert environmentName != null : "Parameter userFriendlyName must not be null";
      assert connectionConfiguration != null : "Parameter connectionConfiguration must not be null";
      assert accessFlags != null : "Parameter accessFlags must not be null";

      // The environment is resolved before the transaction starts, and an unknown name ends the
      // call with NoSuchElementException.
      final IEnvironment environment = getApplication().findEnvironment(environmentName);

      if (environment == null) {
          throw new NoSuchElementException("Environment " + environmentName + " not found");
      }
      return execute(tx ->
      {
          // Null key, the application as parent, this configuration's id as parent external
          // database id, the environment's id and this configuration's user friendly name, so
          // findEnvironmentConfiguration and getEnvironmentConfigurations can match the new
          // record.
          ExternalDatabaseConfigurationData data = new ExternalDatabaseConfigurationData(null, (Long) getParentKey(), getId(), environment.getId(),
                  getUserFriendlyName(),connectionConfiguration.getConnectionUrl(), connectionConfiguration.getDriverName(), connectionConfiguration.getUserName(), connectionConfiguration.getPassword(), ExternalDatabaseConfigurationAccessFlag.getAccessFlags(accessFlags), maxNumberOfConnections, false);

          // The child record is created first, and its properties are then created on the child so
          // they are owned by the child's id, all in one transaction.
          ExternalDatabaseConfiguration externalDatabaseConfiguration = (ExternalDatabaseConfiguration) getInternalEnvironmentConfigurations().createChild(tx, data);
          externalDatabaseConfiguration.createConnectionProperties(tx, connectionConfiguration);
          return externalDatabaseConfiguration;
      });
  }

  @Override
  @PermissionCheck("NOTHING")
  public IExternalDatabaseDefaultConfiguration getDefaultConfiguration() throws PersistencyException {
      return execute(tx ->
      {
          ExternalDatabaseConfiguration defaultConfiguration = null;
          // A parent external database id that is null or 0 means there is no default, and the
          // method returns null. A record made by createEnvironmentConfiguration holds the id of
          // the configuration that created it, so it leads back to that one.
          if ((getData().getParentExternalDatabaseId() != null) && (getData().getParentExternalDatabaseId().longValue() != 0)) {
              IPersistentObjectHandle<ExternalDatabaseConfigurationData> externalDatabaseConfiguration = defaultConfigurationPersistencyService.read(tx, getData().getParentExternalDatabaseId());
              // Built directly with the constructor instead of through the children collection.
              defaultConfiguration = new ExternalDatabaseConfiguration(applicationConfigurationManager, externalDatabaseConfiguration);
          }
          return defaultConfiguration;
      });
  }

}
