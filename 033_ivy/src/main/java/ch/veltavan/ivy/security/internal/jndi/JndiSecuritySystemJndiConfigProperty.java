/*
 * Base class for properties whose value is one field of the single naming and directory
 * configuration stored under JNDI_CONFIGURATION, not a configuration entry of its own. Subclasses
 * override getValue and setValue to call readConfiguration, change or read one field, and pass the
 * object to writeConfiguration. The two helpers each go through a separate execute call on the
 * security system, so a read followed by a write is two calls, not one.
 */
package ch.veltavan.ivy.security.internal.jndi;

import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.security.IInternalSecuritySystem;
import ch.veltavan.ivy.system.UserInterfaceFormat;
import ch.veltavan.naming.JndiConfig;

@SuppressWarnings("restriction")
class JndiSecuritySystemJndiConfigProperty extends JndiProperty
{

  public JndiSecuritySystemJndiConfigProperty(String _name, String _defaultValue,
          UserInterfaceFormat _format, IInternalSecuritySystem _internalSecuritySystem)
  {
    super(_name, _defaultValue, _format, _internalSecuritySystem);
  }

  /**
   * Throws unless a subclass overrides it, so a property with no field mapping can be neither read
   * nor written.
   */
  @Override
  public String getValue() throws PersistencyException
  {
    throw new PersistencyException("Operation not supported");
  }

  protected JndiConfig readConfiguration() throws PersistencyException
  {
    // Returns whatever the security system holds under the shared configuration key; every
    // subclass reads from this one entry.
    return internalSecuritySystem
            .execute(transaction -> internalSecuritySystem.getNamingAndDirectoryConfiguration(transaction,
                    JndiSecuritySystemConstants.JNDI_CONFIGURATION));
  }

  protected void writeConfiguration(final JndiConfig jndiConfiguration) throws PersistencyException
  {
    // Replaces the whole stored configuration under the shared key, so the object passed in must
    // already hold every field that is to be kept.
    internalSecuritySystem.executeWithoutResult(transaction -> internalSecuritySystem.setNamingAndDirectoryConfiguration(transaction,
            JndiSecuritySystemConstants.JNDI_CONFIGURATION, jndiConfiguration));
  }

  @Override
  public void setValue(String value) throws PersistencyException
  {
    throw new PersistencyException("Operation not supported");
  }
}
