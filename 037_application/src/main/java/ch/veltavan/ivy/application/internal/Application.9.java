package ch.veltavan.ivy.application.internal;

import ch.veltavan.db.jdbc.DatabaseConnectionConfiguration;
import ch.veltavan.ivy.application.IApplicationInternal;
import ch.veltavan.ivy.application.IExternalDatabaseConfiguration;
import ch.veltavan.ivy.application.IExternalDatabaseDefaultConfiguration;
import ch.veltavan.ivy.application.ILibrary;
import ch.veltavan.ivy.application.SystemDatabaseExternalDatabaseDefaultConfiguration;
import ch.veltavan.ivy.application.internal.data.ApplicationData;
import ch.veltavan.ivy.application.internal.data.ExternalDatabaseConfigurationData;
import ch.veltavan.ivy.application.internal.data.LibraryData;
import ch.veltavan.ivy.application.internal.db.DbExternalDatabaseConfigurationData;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.client.PersistentClientObject;
import ch.veltavan.ivy.persistence.client.PersistentClientObjectChildren;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.ISecurityContextDataProvider;
import ch.veltavan.ivy.security.ISecurityDescriptor;
import ch.veltavan.ivy.security.restricted.fw.IAuthorisable;
import ch.veltavan.ivy.security.restricted.fw.PermissionCheck;
import com.axonivy.jmx.MBean;
import java.util.EnumSet;
import java.util.List;

@MBean(value = "ivy Engine:type=Application,name=#{name}",
        description = "Provides information about an Application.")
public class Application extends PersistentClientObject<ApplicationData> implements IApplicationInternal, ISecurityContextDataProvider, IAuthorisable
{
  private PersistentClientObjectChildren<ExternalDatabaseConfigurationData, IExternalDatabaseConfiguration, ExternalDatabaseConfiguration> externalDatabaseConfigurations;

  private PersistentClientObjectChildren<LibraryData, ILibrary, Library> libraries;

  @Override
  @PermissionCheck()
  public long getSystemUserIdentifier(IPersistentTransaction transaction) throws PersistencyException
  {
    return getData(transaction).getSystemUserId();
  }

  @Override
  @PermissionCheck()
  public String getActivityOperationStateText() throws PersistencyException
  {
    return getActivityOperationState().toString();
  }
  
  @PermissionCheck()
  @Override
  public ISecurityDescriptor getSecurityDescriptor() throws PersistencyException
  {
    return execute((transaction) -> _lambda$9(transaction));
  }
  
  @Override
  @PermissionCheck()
  public ISecurityContext getSecurityContext() throws PersistencyException
  {
    return execute((transaction) -> _lambda$10(transaction));
  }

  @Override
  @PermissionCheck
  public List<IExternalDatabaseDefaultConfiguration> getDefaultExternalDatabaseConfigurations() throws PersistencyException
  {
    // Only the environment id is filtered here, so rows are listed whatever their parent id, and
    // the built-in system database entry is never part of this list.
    return externalDatabaseConfigurations.find()
      .withFilter(DbExternalDatabaseConfigurationData.COLUMN_ENVIRONMENT_ID, null)
      .all();
  }

  @Override
  @PermissionCheck
  public IExternalDatabaseDefaultConfiguration createExternalDatabaseConfiguration(final String userFriendlyName, final DatabaseConnectionConfiguration connectionConfiguration, final EnumSet accessFlags, final int maxConnections)
          throws PersistencyException
  {
    // These checks run only when assertions are enabled; maxConnections is passed on unchecked.
    assert userFriendlyName != null : "Parameter userFriendlyName must not be null";
    assert connectionConfiguration != null : "Parameter connectionConfiguration must not be null";
    assert accessFlags != null : "Parameter accessFlags must not be null";

    return execute((transaction) -> _lambda$11(userFriendlyName, connectionConfiguration, accessFlags, maxConnections, transaction));
  }

  @Override
  @PermissionCheck
  public IExternalDatabaseDefaultConfiguration findDefaultExternalDatabaseConfiguration(String userFriendlyName) throws PersistencyException
  {
    // A default configuration is one bound to no environment and derived from no parent
    // configuration; when several rows match, any one of them is returned.
    ExternalDatabaseConfiguration config = externalDatabaseConfigurations.find()
      .withFilter(DbExternalDatabaseConfigurationData.COLUMN_USER_FRIENDLY_NAME, userFriendlyName)
      .withFilter(DbExternalDatabaseConfigurationData.COLUMN_ENVIRONMENT_ID, null)
      .withFilter(DbExternalDatabaseConfigurationData.COLUMN_PARENT_EXTERNAL_DATABASE_ID, null)
      .any();
    // A stored configuration with this name takes precedence, so a stored row named
    // IvySystemDatabase is returned instead of the built-in system database entry.
    if(config != null)
    {
      return config;
    }
    // the system database has no stored default configuration
    if("IvySystemDatabase".equals(userFriendlyName))
    {
      // A new instance is created on every lookup.
      return new SystemDatabaseExternalDatabaseDefaultConfiguration(this);
    }
    // Returns null when no stored default has this name and the name is not IvySystemDatabase.
    return null;
  }

  @PermissionCheck
  @Override
  public List<ILibrary> getLibraries() throws PersistencyException
  {
    return libraries.find().all();
  }
  
}
