/*
 * Exposes one property whose value lives under a single key of an IConfiguration, while
 * PropertyMetaData supplies its default, description, UI format and enumeration choices. Reads
 * return the stored value, or the metadata default when the key holds nothing. Writes remove the
 * key whenever the new value equals that default, so the configuration only holds values that
 * differ from it. Identity rests on the key alone.
 */
package ch.veltavan.ivy.system;

import ch.veltavan.ivy.configuration.restricted.IConfiguration;
import ch.veltavan.ivy.system.restricted.PropertyMetaData;

import java.util.Objects;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/** Property whose value is stored under a key of a configuration. */
public class AbstractConfigurationPropertyConfig implements IProperty
{
  private final IConfiguration configuration;
  private final String name;
  private final String configKey;
  private final PropertyMetaData metaData;

  public AbstractConfigurationPropertyConfig(
          IConfiguration configuration, String name, String configKey, PropertyMetaData metaData)
  {
    this.configuration = configuration;
    this.name = name;
    this.configKey = configKey;
    this.metaData = metaData;
  }

  @Override
  public String getName()
  {
    return name;
  }

  @Override
  public String getValue()
  {
    // The default is computed only when the lookup comes back empty, because it is supplied lazily
    // through orElseGet.
    return configuration.get(configKey).orElseGet(this::getDefaultValue);
  }

  @Override
  public int getIntValue()
  {
    // The typed lookups use the same fallback, so with a default of "" the int and long reads
    // yield 0 when the key is absent.
    return configuration.get(configKey, int.class).orElseGet(this::getIntDefaultValue);
  }

  @Override
  public long getLongValue()
  {
    return configuration.get(configKey, long.class).orElseGet(this::getLongDefaultValue);
  }

  @Override
  public boolean getBooleanValue()
  {
    return configuration.get(configKey, boolean.class).orElseGet(this::getBooleanDefaultValue);
  }

  @Override
  public void setValue(String newValue)
  {
    // Storing the default removes the key instead of writing it, so later reads fall back to the
    // metadata and follow any change to that default. For example, with default "10",
    // setValue("10") removes the key and getValue then returns "10".
    if (Objects.equals(newValue, getDefaultValue()))
    {
      configuration.remove(configKey);
    }
    else
    {
      configuration.set(configKey, newValue);
    }
  }

  @Override
  public void setValue(int newValue)
  {
    // The int is boxed for this comparison, so it compares by value; the long and boolean setters
    // work the same way.
    if (Objects.equals(newValue, getIntDefaultValue()))
    {
      configuration.remove(configKey);
    }
    else
    {
      configuration.set(configKey, newValue);
    }
  }

  @Override
  public void setValue(long newValue)
  {
    if (Objects.equals(newValue, getLongDefaultValue()))
    {
      configuration.remove(configKey);
    }
    else
    {
      configuration.set(configKey, newValue);
    }
  }

  @Override
  public void setValue(boolean newValue)
  {
    if (Objects.equals(newValue, getBooleanDefaultValue()))
    {
      configuration.remove(configKey);
    }
    else
    {
      configuration.set(configKey, newValue);
    }
  }

  @Override
  public UserInterfaceFormat getUserInterfaceFormat()
  {
    return metaData.getUserInterfaceFormat();
  }

  @Override
  public String getDescription()
  {
    return metaData.getDescription();
  }

  @Override
  public String[] getEnumerationValues()
  {
    return metaData.getEnumerationValues();
  }

  /**
   * @return the defaultValue
   */
  @Override
  public String getDefaultValue()
  {
    return metaData.getDefaultValue();
  }

  @Override
  public boolean getBooleanDefaultValue()
  {
    return metaData.getBooleanDefaultValue();
  }

  @Override
  public int getIntDefaultValue()
  {
    return metaData.getIntDefaultValue();
  }

  @Override
  public long getLongDefaultValue()
  {
    return metaData.getLongDefaultValue();
  }

  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    // Only the key is compared, so two instances with different names or metadata but the same key
    // are equal; hashCode uses that same single field to stay consistent with this.
    if (obj instanceof AbstractConfigurationPropertyConfig)
    {
      AbstractConfigurationPropertyConfig other = (AbstractConfigurationPropertyConfig) obj;
      return new EqualsBuilder()
              .append(this.configKey, other.configKey)
              .isEquals();
    }
    return false;
  }

  @Override
  public int hashCode()
  {
    return new HashCodeBuilder()
            .append(this.configKey)
            .toHashCode();
  }

  @Override
  public String toString()
  {
    // This reads the configuration on every call, so the text shows whatever value is currently
    // stored, or else the default.
    return this.configKey+": "+getValue();
  }
}
