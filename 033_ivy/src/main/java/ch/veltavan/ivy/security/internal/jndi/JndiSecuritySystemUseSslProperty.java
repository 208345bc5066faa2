package ch.veltavan.ivy.security.internal.jndi;

import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.security.IInternalSecuritySystem;
import ch.veltavan.ivy.system.UserInterfaceFormat;
import ch.veltavan.naming.JndiConfig;

/**
 * The property to configure whether SSL should be used for the JNDI connection.
 * Reads and writes the JndiConfig settings of the IInternalSecuritySystem.
 */
class JndiSecuritySystemUseSslProperty extends JndiSecuritySystemJndiConfigProperty
{
  public JndiSecuritySystemUseSslProperty(String _name, String _defaultValue,
                                          UserInterfaceFormat _format,
                                          IInternalSecuritySystem _internalSecuritySystem)
  {
    super(_name, _defaultValue, _format, _internalSecuritySystem);
  }

  @Override
  public void setValue(String value) throws PersistencyException
  {
    // Reads the full configuration so that only the SSL flag changes on write-back.
    JndiConfig config = readConfiguration();
    // Only "true", ignoring case, enables SSL; null, empty or any other text stores false.
    config.setUseSsl(Boolean.parseBoolean(value));
    writeConfiguration(config);
  }

  @Override
  public String getValue() throws PersistencyException
  {
    // Always returns "true" or "false", whatever text was set.
    return Boolean.toString(readConfiguration().isUseSsl());
  }
}
