package ch.veltavan.ivy.security.internal.jndi;

import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.security.IInternalSecuritySystem;
import ch.veltavan.ivy.system.IProperty;
import ch.veltavan.ivy.system.UserInterfaceFormat;

/**
 * The JNDI AAA property which can be used to store arbitrary properties
 * of the external security system (i.e. Active Directory).
 */
public class JndiSecuritySystemUserProperty
       extends JndiSecuritySystemProperty
       implements IProperty
{
  private JndiSecuritySystem externalSecuritySystem;

  public JndiSecuritySystemUserProperty(String _name, String _defaultValue,
                                        UserInterfaceFormat _format,
                                        IInternalSecuritySystem _internalSecuritySystem,
                                        JndiSecuritySystem _externalSecuritySystem)
  {
    super(_name, _defaultValue, _format, _internalSecuritySystem);
    // This property instance itself is handed to the external security system on every set.
    externalSecuritySystem = _externalSecuritySystem;
  }

  /**
   * Sets the value of the property. If the value is null
   * the property is removed from the external security system's configuration,
   * otherwise it is added to it.
   */
  @Override
  public void setValue(String value) throws PersistencyException
  {
    // The value is stored before the external configuration is touched; if this throws, the
    // property is neither added nor removed there.
    super.setValue(value);
    if (value == null)
    {
      externalSecuritySystem.removeConfigurationProperty(this);
    }
    else
    {
      externalSecuritySystem.addConfigurationProperty(this);
    }
  }
}
