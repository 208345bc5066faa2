/*
 * Exposes the authentication kind of the stored naming and directory configuration as one string
 * property. Each read loads the whole configuration through the base class and returns that field.
 * Each write loads it, changes only that field and stores the whole object back.
 */
package ch.veltavan.ivy.security.internal.jndi;

import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.security.IInternalSecuritySystem;
import ch.veltavan.ivy.system.UserInterfaceFormat;
import ch.veltavan.naming.JndiConfig;

@SuppressWarnings("restriction")
class JndiSecuritySystemAuthenticationKindProperty extends JndiSecuritySystemJndiConfigProperty
{
  public JndiSecuritySystemAuthenticationKindProperty(String _name, String _defaultValue,
          UserInterfaceFormat _format, IInternalSecuritySystem _internalSecuritySystem)
  {
    super(_name, _defaultValue, _format, _internalSecuritySystem);
  }

  @SuppressWarnings("deprecation")
  @Override
  public void setValue(String value) throws PersistencyException
  {
    // The full configuration is loaded first so that the other settings go back unchanged when the
    // whole object is written.
    JndiConfig config = readConfiguration();
    config.setAuthenticationKind(value);
    writeConfiguration(config);
  }

  @SuppressWarnings("deprecation")
  @Override
  public String getValue() throws PersistencyException
  {
    return readConfiguration().getAuthenticationKind();
  }
}
