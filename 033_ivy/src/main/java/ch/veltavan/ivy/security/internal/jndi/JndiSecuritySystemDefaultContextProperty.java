/*
 * Exposes the default context of the stored naming and directory configuration as one string
 * property. Each read loads the whole configuration through the base class and returns the context
 * as a string. Each write loads it, sets the context and stores the whole object back.
 */
package ch.veltavan.ivy.security.internal.jndi;

import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.security.IInternalSecuritySystem;
import ch.veltavan.ivy.system.UserInterfaceFormat;
import ch.veltavan.naming.JndiConfig;

@SuppressWarnings("restriction")
class JndiSecuritySystemDefaultContextProperty extends JndiSecuritySystemJndiConfigProperty
{
  public JndiSecuritySystemDefaultContextProperty(String _name, String _defaultValue,
          UserInterfaceFormat _format, IInternalSecuritySystem _internalSecuritySystem)
  {
    super(_name, _defaultValue, _format, _internalSecuritySystem);
  }

  @SuppressWarnings("deprecation")
  @Override
  public void setValue(String value) throws PersistencyException
  {
    // The configuration is loaded before the change so that the fields this property does not
    // touch are kept on write-back.
    JndiConfig config = readConfiguration();
    config.setDefaultContext(value);
    writeConfiguration(config);
  }

  @SuppressWarnings("deprecation")
  @Override
  public String getValue() throws PersistencyException
  {
    return readConfiguration().getDefaultContextAsUnsafeString();
  }

}
