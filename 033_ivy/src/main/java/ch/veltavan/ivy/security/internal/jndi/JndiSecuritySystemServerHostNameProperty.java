/*
 * Exposes the JNDI server host name as a text property stored in the security system's JndiConfig.
 * Reading returns the stored name directly; writing loads the current configuration, changes only
 * the server name and writes the whole configuration back.
 */
package ch.veltavan.ivy.security.internal.jndi;

import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.security.IInternalSecuritySystem;
import ch.veltavan.ivy.system.UserInterfaceFormat;
import ch.veltavan.naming.JndiConfig;

/**
 * The property to configure the host name of the JNDI server.
 * Reads and writes the JndiConfig settings of the IInternalSecuritySystem.
 */
class JndiSecuritySystemServerHostNameProperty extends JndiSecuritySystemJndiConfigProperty
{
  public JndiSecuritySystemServerHostNameProperty(String _name, String _defaultValue,
                                                  UserInterfaceFormat _format,
                                                  IInternalSecuritySystem _internalSecuritySystem)
  {
    super(_name, _defaultValue, _format, _internalSecuritySystem);
  }

  @Override
  public void setValue(String value) throws PersistencyException
  {
    // Starting from the stored configuration keeps every other JNDI setting unchanged when the
    // object is written back.
    JndiConfig config = readConfiguration();
    config.setServerName(value);
    writeConfiguration(config);
  }

  @Override
  public String getValue() throws PersistencyException
  {
    return readConfiguration().getServerName();
  }
}
