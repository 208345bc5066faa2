/*
 * Abstract base for directory-related configuration properties that keeps the name, default value
 * and display format and adds typed getters and setters. Typed reads parse the string from
 * getValue or the default value. Typed writes convert to a string and pass it to setValue(String),
 * so only the string getValue and setValue touch storage.
 */
package ch.veltavan.ivy.security.internal.jndi;

import ch.veltavan.ivy.persistence.PersistencyException;
import ch.veltavan.ivy.security.IInternalSecuritySystem;
import ch.veltavan.ivy.system.IProperty;
import ch.veltavan.ivy.system.UserInterfaceFormat;

/**
 * JNDI properties
 */
public abstract class JndiProperty implements IProperty
{
  protected String name;
  private String defaultValue;
  private UserInterfaceFormat format;
  protected IInternalSecuritySystem internalSecuritySystem;
  
  /**
   * Null checks are assertions, so they run only when the JVM has assertions enabled; otherwise
   * nulls are stored unchecked.
   */
  public JndiProperty(String _name, String _defaultValue, UserInterfaceFormat _format, IInternalSecuritySystem _internalSecuritySystem)
  {
    assert _name != null : "Parameter _name must not be null";
    assert _defaultValue != null : "Parameter _defaultValue must not be null";
    assert _format != null : "Parameter _format must not be null";
    assert _internalSecuritySystem != null : "Parameter _internalSecuritySystem must not be null";
    name = _name;
    defaultValue = _defaultValue;
    format = _format;
    internalSecuritySystem = _internalSecuritySystem;
  }

  @Override
  public String getDefaultValue()
  {
    return defaultValue;
  }

  public void setDefaultValue(String _defaultValue)
  {
    assert _defaultValue != null : "Parameter _defaultValue must not be null";
    defaultValue = _defaultValue;
  }
  
  public String getDescriptionReference()
  {
    return "";
  }
  
  public String getDescription()
  {
    return "";
  }

  @Override
  public int getIntDefaultValue()
  {
    // Throws NumberFormatException when the default is not a decimal integer, e.g. "10.5".
    return Integer.parseInt(defaultValue);
  }

  @Override
  public int getIntValue() throws PersistencyException
  {
    return Integer.parseInt(getValue());
  }

  public long getLongDefaultValue()
  {
    return Long.parseLong(defaultValue);
  }

  public long getLongValue() throws PersistencyException
  {
    return Long.parseLong(getValue());
  }

  @Override
  public String getName()
  {
    return name;
  }

  public UserInterfaceFormat getUserInterfaceFormat()
  {
    return format;
  }

  public void setValue(int value) throws PersistencyException
  {
    // Stores the decimal text, e.g. 42 becomes "42", so getIntValue can parse it back.
    setValue(Integer.toString(value));
  }
  
  public void setValue(long value) throws PersistencyException
  {
    setValue(Long.toString(value));
  }

  @Override
  public boolean getBooleanDefaultValue()
  {
    // Boolean.parseBoolean never throws: only "true" in any letter case yields true, and anything
    // else, including null, gives false.
    return Boolean.parseBoolean(defaultValue);
  }

  public boolean getBooleanValue() throws PersistencyException
  {
    return Boolean.parseBoolean(getValue());
  }

  public void setValue(boolean value) throws PersistencyException
  {
    setValue(Boolean.toString(value));
  }

  public String[] getEnumerationValues()
  {
    return null;
  }
}
