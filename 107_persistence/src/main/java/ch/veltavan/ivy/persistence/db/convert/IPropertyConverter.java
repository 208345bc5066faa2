/*
 * Maps one stored database value to zero or more configuration properties; of builds the common
 * case of a single named property with a default value.
 */
package ch.veltavan.ivy.persistence.db.convert;

import ch.veltavan.ivy.persistence.db.convert.PropertiesConverter.ConfigProperty;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public interface IPropertyConverter
{

  List<ConfigProperty> convert(String value, boolean encryption);
  
  
  static IPropertyConverter of(String configName, String defaultValue)
  {
    return new DefaultConverter(configName, defaultValue);
  }
  
  static class DefaultConverter implements IPropertyConverter
  {
    private final String configName;
    private final String defaultValue;

    DefaultConverter(String configName, String defaultValue)
    {
      this.configName = configName;
      this.defaultValue = defaultValue;
    }

    @Override
    public final List<ConfigProperty> convert(String value, boolean encryption)
    {
      // An empty config name drops the property, and a value equal to the default, compared
      // null-safely, is not written; e.g. of("A.B", "10") gives nothing for 10 and [A.B=20] for
      // 20.
      if (configName.isEmpty())
      {
        return Collections.emptyList();
      }
      if (Objects.equals(defaultValue, value))
      {
        return Collections.emptyList();
      }
      return Collections.singletonList(
        ConfigProperty.of(configName, convertValue(value, encryption)));
    }
    
    /**
     * convert is final, so subclasses can change only this value step; with encryption the value
     * becomes a ${decrypt:...} placeholder.
     */
    String convertValue(String value, boolean encryption)
    {
      if (encryption)
      {
        return DatabaseToYamlConverterUtil.encryptYamlPassword(value);
      }
      return value;
    }
  }
  
}
