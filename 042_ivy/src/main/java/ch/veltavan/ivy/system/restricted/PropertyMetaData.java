/*
 * Holds the fixed description of a property: its default as text, the UI format, an optional
 * description and optional enumeration choices. The int, long and boolean defaults are derived by
 * parsing that text on each call, and equality and hashing cover all four fields.
 */
package ch.veltavan.ivy.system.restricted;

import ch.veltavan.api.API;
import ch.veltavan.ivy.system.UserInterfaceFormat;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class PropertyMetaData
{
  private final UserInterfaceFormat userInterfaceFormat;
  private final String defaultValue;
  private final String description;
  private final String[] enumerationValues;
  
  public PropertyMetaData(String defaultValue, UserInterfaceFormat userInterfaceFormat)
  {
    this(defaultValue, userInterfaceFormat, null, null);
  }
  
  public PropertyMetaData(String defaultValue, 
          UserInterfaceFormat userInterfaceFormat, 
          String description, 
          String[] values)
  {
    // Default and format are checked here; description and values may be null, which is what the
    // two-argument constructor passes.
    API.checkParameterNotNull(defaultValue, "defaultValue");
    API.checkParameterNotNull(userInterfaceFormat, "userInterfaceFormat");
    
    this.defaultValue = defaultValue;
    this.userInterfaceFormat = userInterfaceFormat;
    this.description = description;
    this.enumerationValues = values;
  }
  
  public String getDefaultValue()
  {
    return defaultValue;
  }
  
  public int getIntDefaultValue()
  {
    // A blank default such as "" or "  " yields 0. Otherwise the untrimmed text is parsed, so "42"
    // gives 42 but " 42" passes this check and then throws NumberFormatException;
    // getLongDefaultValue follows the same rule.
    if(defaultValue != null && defaultValue.trim().length() > 0)
    {
      return Integer.parseInt(defaultValue);
    }
    return 0;
  }
  
  public long getLongDefaultValue()
  {
    if(defaultValue != null && defaultValue.trim().length() > 0)
    {
      return Long.parseLong(defaultValue);
    }
    return 0;
  }
  
  public String getDescription()
  {
    return description;
  }
  
  public UserInterfaceFormat getUserInterfaceFormat()
  {
    return userInterfaceFormat;
  }

  public boolean getBooleanDefaultValue()
  {
    // Only "true", in any letter case, gives true; "yes", "1" and "" all give false.
    return Boolean.parseBoolean(defaultValue);
  }
  
  public String[] getEnumerationValues()
  {
    // Returns the same array instance that was passed to the constructor, which may be null.
    return enumerationValues;
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == null)
    {
      return false;
    }
    if (this == obj)
    {
      return true;
    }
    if (getClass() != obj.getClass())
    {
      return false;
    }

    final PropertyMetaData other = (PropertyMetaData) obj;
    
    // EqualsBuilder compares the enumeration arrays element by element, and HashCodeBuilder hashes
    // their contents. Two instances built with distinct arrays holding equal elements are
    // therefore equal and share a hash.
    return new EqualsBuilder()
            .append(this.defaultValue, other.defaultValue)
            .append(this.userInterfaceFormat, other.userInterfaceFormat)
            .append(this.description, other.description)
            .append(this.enumerationValues, other.enumerationValues)
            .isEquals();
  }
  
  @Override
  public int hashCode()
  {
    return new HashCodeBuilder()
            .append(this.defaultValue)
            .append(this.userInterfaceFormat)
            .append(this.description)
            .append(this.enumerationValues)
            .toHashCode();
  }
}
