package ch.veltavan.ivy.security.internal.jndi;

import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.security.IInternalSecuritySystem;
import ch.veltavan.ivy.system.UserInterfaceFormat;
import ch.veltavan.naming.JndiConfig;

/**
 * The property to configure whether the ldap connection pooling should be used for the JNDI connection.
 * Reads and writes the JndiConfig settings of the IInternalSecuritySystem.
 */
class JndiSecuritySystemUseLdapConnnectionPoolProperty extends JndiSecuritySystemJndiConfigProperty
{
  public JndiSecuritySystemUseLdapConnnectionPoolProperty(String _name, String _defaultValue,
                                                          UserInterfaceFormat _format,
                                                          IInternalSecuritySystem _internalSecuritySystem)
  {
    super(_name, _defaultValue, _format, _internalSecuritySystem);
  }

  @Override
  public void setValue(String value) throws PersistencyException
  {
    // Reads the full configuration so that only the pooling flag changes on write-back.
    JndiConfig config = readConfiguration();
    // Boolean.parseBoolean yields true only for "true" in any case; null, empty or any other text
    // turns pooling off.
    config.setUseLdapConnectionPool(Boolean.parseBoolean(value));
    writeConfiguration(config);
  }

  @Override
  public String getValue() throws PersistencyException
  {
    // Returns "true" or "false", so a value set as "TRUE" reads back as "true".
    return Boolean.toString(readConfiguration().isUseLdapConnectionPool());
  }
}
