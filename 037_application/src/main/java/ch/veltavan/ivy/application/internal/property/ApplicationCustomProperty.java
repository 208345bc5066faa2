/*
 * Represents one custom property as a live view: each getter reads the value from the
 * application's Config under the "custom." key and each setter writes it back, with typed
 * conversion delegated to PropertyValue. The typed getters without a default use PropertyValue's
 * strict parsers, while those taking a default fall back on missing or unparseable text.
 */
package ch.veltavan.ivy.application.internal.property;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.config.Config;
import ch.veltavan.ivy.application.config.Property;
import ch.veltavan.ivy.application.property.ICustomProperty;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ApplicationCustomProperty implements ICustomProperty
{
  private final IApplication app;
  private final String name;

  public ApplicationCustomProperty(IApplication app, String name)
  {
    this.app = app;
    this.name = name;
  }

  @Override
  public String getName()
  {
    return name;
  }

  public String getValue()
  {
    // A missing entry yields null, which the typed getters then treat as absent.
    Property property = Config.of(app).get(ApplicationCustomProperties.CUSTOM_NAME_PREFIX + name);
    return property == null ? null : property.value();
  }

  public int getIntValue()
  {
    // Unset or blank gives 0, but stored text such as "abc" throws NumberFormatException.
    return value().asInt();
  }

  public long getLongValue()
  {
    return value().asLong();
  }

  public boolean getBooleanValue()
  {
    return value().asBoolean();
  }

  public void setValue(String value)
  {
    Config.of(app).set(ApplicationCustomProperties.CUSTOM_NAME_PREFIX + name, value);
  }

  public void setValue(int value)
  {
    // Numbers are stored as their decimal text, so 42 is written as "42".
    setValue(new PropertyValue(value).asString());
  }

  public void setValue(long value)
  {
    setValue(new PropertyValue(value).asString());
  }

  public void setValue(boolean value)
  {
    setValue(new PropertyValue(value).asString());
  }

  @Override
  public boolean hasValue()
  {
    // An empty stored string counts as no value here, although getValue(String) returns that empty
    // string instead of the default.
    return StringUtils.isNotEmpty(getValue());
  }

  @Override
  public String getValue(String defaultValue)
  {
    return value().orDefault(defaultValue);
  }

  @Override
  public int getIntValue(int defaultValue)
  {
    return value().orDefault(defaultValue);
  }

  @Override
  public long getLongValue(long defaultValue)
  {
    return value().orDefault(defaultValue);
  }

  @Override
  public boolean getBooleanValue(boolean defaultValue)
  {
    // Only "true" or "false" in any letter case count, so a stored "yes" returns the default.
    return value().orDefault(defaultValue);
  }

  private PropertyValue value()
  {
    return new PropertyValue(getValue());
  }

  @Override
  public boolean equals(Object obj)
  {
    if (obj == this)
    {
      return true;
    }
    if (obj == null)
    {
      return false;
    }
    if (obj.getClass() != ApplicationCustomProperty.class)
    {
      return false;
    }
    final ApplicationCustomProperty other = (ApplicationCustomProperty) obj;
    // Equality uses the application and name but not the value, so two instances for the same key
    // stay equal after either one calls setValue.
    return new EqualsBuilder().append(this.app, other.app).append(this.name, other.name).isEquals();
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder().append(this.app).append(this.name).toHashCode();
  }

  @Override
  public String toString()
  {
    // Reads Config on each call, so the text shows the value stored at that moment.
    return "Custom App Property [name=" + name + " value=" + getValue() + "]";
  }

}
