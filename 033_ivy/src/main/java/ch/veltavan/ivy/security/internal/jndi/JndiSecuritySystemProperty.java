/*
 * Maps a property to its own configuration entry of the security system, keyed by the property
 * name. Reads fall back to the default value when nothing is stored.
 */
package ch.veltavan.ivy.security.internal.jndi;

import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.security.IInternalSecuritySystem;
import ch.veltavan.ivy.system.UserInterfaceFormat;

@SuppressWarnings("restriction")
class JndiSecuritySystemProperty extends JndiProperty
{

  public JndiSecuritySystemProperty(String _name, String _defaultValue,
          UserInterfaceFormat _format, IInternalSecuritySystem _internalSecuritySystem)
  {
    super(_name, _defaultValue, _format, _internalSecuritySystem);
  }

  @Override
  public String getValue() throws PersistencyException
  {
    String value;
    // The lookup runs inside the security system's execute call and uses the property name as the
    // key.
    value = internalSecuritySystem.execute(transaction -> internalSecuritySystem
            .getConfigurationPropertyValue(transaction, name));

    // Only null counts as unset; a stored empty string is returned as it is, not replaced by the
    // default.
    if (value != null)
    {
      return value;
    }
    return getDefaultValue();
  }

  @Override
  public void setValue(final String value) throws PersistencyException
  {
    // Writes the value under the property name in its own executeWithoutResult call, with no check
    // of the value.
    internalSecuritySystem.executeWithoutResult(transaction ->
            internalSecuritySystem.setConfigurationPropertyValue(transaction, name, value));
  }
}
