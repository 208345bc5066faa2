package ch.veltavan.ivy.security.internal.jndi;

import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.security.IInternalSecuritySystem;
import ch.veltavan.ivy.system.UserInterfaceFormat;
import ch.veltavan.naming.JndiConfig;

/**
 * The property to configure the userName used to connect to the JNDI server.
 * Reads and writes the JndiConfig settings of the IInternalSecuritySystem.
 */
class JndiSecuritySystemUserNameProperty extends JndiSecuritySystemJndiConfigProperty
{
  public JndiSecuritySystemUserNameProperty(String _name, String _defaultValue,
                                            UserInterfaceFormat _format,
                                            IInternalSecuritySystem _internalSecuritySystem)
  {
    super(_name, _defaultValue, _format, _internalSecuritySystem);
  }

  @Override
  public void setValue(String value) throws PersistencyException
  {
    // Reads the whole configuration first, so writing it back changes only the user name and keeps
    // the other JNDI settings.
    JndiConfig config = readConfiguration();
    // Stored as given; null or empty text is not checked here.
    config.setUserName(value);
    writeConfiguration(config);
  }

  @Override
  public String getValue() throws PersistencyException
  {
    return readConfiguration().getUserName();
  }
}
