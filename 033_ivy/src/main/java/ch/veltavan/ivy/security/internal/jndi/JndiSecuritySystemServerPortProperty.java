/*
 * Exposes the JNDI server port as a text property stored in the security system's JndiConfig,
 * converting between the text and an int. Writing loads the current configuration, changes only
 * the port and writes the whole configuration back.
 */
package ch.veltavan.ivy.security.internal.jndi;

import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.security.IInternalSecuritySystem;
import ch.veltavan.ivy.system.UserInterfaceFormat;
import ch.veltavan.naming.JndiConfig;

/**
 * The property to configure the port of the JNDI server.
 * Reads and writes the JndiConfig settings of the IInternalSecuritySystem.
 */
class JndiSecuritySystemServerPortProperty extends JndiSecuritySystemJndiConfigProperty
{
  public JndiSecuritySystemServerPortProperty(String _name, String _defaultValue,
                                              UserInterfaceFormat _format,
                                              IInternalSecuritySystem _internalSecuritySystem)
  {
    super(_name, _defaultValue, _format, _internalSecuritySystem);
  }

  @Override
  public void setValue(String value) throws PersistencyException
  {
    JndiConfig config = readConfiguration();
    // Integer.parseInt turns "389" into 389 but throws NumberFormatException for null or
    // non-numeric text such as "abc", so nothing is written in that case.
    config.setServerPort(Integer.parseInt(value));
    writeConfiguration(config);
  }

  @Override
  public String getValue() throws PersistencyException
  {
    return Integer.toString(readConfiguration().getServerPort());
  }
}
