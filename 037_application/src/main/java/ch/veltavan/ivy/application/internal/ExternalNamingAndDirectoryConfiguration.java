/*
 * Presents a persisted external naming and directory record as a JndiConfig, and writes a
 * JndiConfig back into that record. Reads go through getData and writes go through
 * executeDataManipulator, which receives a transaction and the data. The two boolean options share
 * one integer flags field: toFlags packs them and getNamingAndDirectoryConfiguration unpacks them.
 * The constructor is private, so instances come only from the factory provider, and the public
 * accessors carry a system-session permission check.
 */
package ch.veltavan.ivy.application.internal;

import ch.veltavan.ivy.application.IExternalNamingAndDirectoryConfiguration;
import ch.veltavan.ivy.application.internal.data.ExternalNamingAndDirectoryConfigurationData;
import ch.veltavan.ivy.persistence.IPersistentObjectHandle;
import ch.veltavan.ivy.persistence.IPersistentTransaction;
import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.persistence.client.IPersistentClientObjectProvider;
import ch.veltavan.ivy.persistence.client.PersistentClientObject;
import ch.veltavan.ivy.security.ISecurityContext;
import ch.veltavan.ivy.security.restricted.fw.IAuthorisable;
import ch.veltavan.ivy.security.restricted.fw.PermissionCheck;
import ch.veltavan.naming.JndiConfig;
import ch.veltavan.naming.JndiProvider;

/**
 * {@link IExternalNamingAndDirectoryConfiguration} implementation.
 */
public class ExternalNamingAndDirectoryConfiguration extends PersistentClientObject<ExternalNamingAndDirectoryConfigurationData>
                                                     implements IExternalNamingAndDirectoryConfiguration, IAuthorisable
{
  /**
   * The returned provider captures the manager and builds a new wrapper for each data handle it is
   * given.
   */
  public static IPersistentClientObjectProvider<ExternalNamingAndDirectoryConfigurationData, ExternalNamingAndDirectoryConfiguration> factory(final ApplicationConfigurationManager applicationConfigurationManager)
  {
    return handle -> new ExternalNamingAndDirectoryConfiguration(applicationConfigurationManager, handle);
  }
  
  private ExternalNamingAndDirectoryConfiguration(
          ApplicationConfigurationManager _applicationConfigurationManager,
          IPersistentObjectHandle<ExternalNamingAndDirectoryConfigurationData> dataHandle)
  {
    super(_applicationConfigurationManager.getPersistencyService(), ExternalNamingAndDirectoryConfigurationData.class, dataHandle);
  }
  
  /** 
   * {@inheritDoc}
   */
  @PermissionCheck(value="SESSION IS SYSTEM")
  @Override
  public JndiConfig getNamingAndDirectoryConfiguration() throws PersistencyException
  {
    ExternalNamingAndDirectoryConfigurationData data = getData();
    // Bit 1 of the flags sets the use-SSL argument and bit 2 sets the LDAP connection pool
    // argument; for example, flags 3 enables both options and flags 2 enables only the pool.
    return new JndiConfig(
      new JndiProvider(data.getProviderName(), data.getProviderClass()),
      data.getConnectionUrl(), 
      data.getAuthenticationKind(),
      data.getUserName(),
      data.getUserPassword(),
      (data.getFlags() & 1) > 0,
      (data.getFlags() & 2) > 0,
      data.getDefaultContext());
  }
  
  /**
   * {@inheritDoc}
   */
  @PermissionCheck(value="SESSION IS SYSTEM")
  @Override
  public String getUserFriendlyName() throws PersistencyException
  {
    return getData().getUserFriendlyName();
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  @PermissionCheck(value="SESSION IS SYSTEM")
  public void setNamingAndDirectoryConfiguration(final JndiConfig namingAndDirectoryConfiguration) throws PersistencyException
  {
    // All values are copied from the given config in one set call made inside the manipulator; the
    // flags are packed by toFlags, so the read path can decode them with its bit masks.
    executeDataManipulator(
      (transaction, data) ->
      data.set(
        namingAndDirectoryConfiguration.getProvider().getProviderName(),
        namingAndDirectoryConfiguration.getProvider().getProviderClass(),
        namingAndDirectoryConfiguration.getAuthenticationKind(),
        namingAndDirectoryConfiguration.getUrl(),
        namingAndDirectoryConfiguration.getDefaultContextAsUnsafeString(),
        toFlags(namingAndDirectoryConfiguration),
        namingAndDirectoryConfiguration.getUserName(),
        namingAndDirectoryConfiguration.getPassword()));
  }

  // bit 1: use SSL, bit 2: use LDAP connection pool
  public static int toFlags(JndiConfig namingAndDirectoryConfiguration)
  {
    // Packs the two options as bit values 1 and 2, the inverse of the mask checks on the read
    // path; for example, SSL on and pool off gives 1, and both on gives 3.
    int newFlags = 1 * (namingAndDirectoryConfiguration.isUseSsl() ? 1 : 0);
    newFlags += 2 * (namingAndDirectoryConfiguration.isUseLdapConnectionPool() ? 1 : 0);
    return newFlags;
  }

  @Override
  public ISecurityContext getSecurityContext(IPersistentTransaction transaction)
  {
    // The method returns null; when assertions are enabled, it fails here instead.
    assert false : "Should never be called since we only have IS SYSTEM checks";
    return null;
  }
}
