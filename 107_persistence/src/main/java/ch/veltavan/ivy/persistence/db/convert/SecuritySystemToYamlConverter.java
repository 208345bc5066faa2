/*
 * Maps the named properties of one security-system row to connection and binding config keys. Six
 * columns map one to one onto new keys. The Flags column is a number decoded into a
 * connection-pool switch and an optional security protocol setting. The map is returned as an
 * unmodifiable copy.
 */
package ch.veltavan.ivy.persistence.db.convert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import ch.veltavan.ivy.persistence.db.convert.AbstractPropertiesToYamlConverterJob.DbProperty;
import ch.veltavan.ivy.persistence.db.convert.PropertiesConverter.ConfigProperty;

public class SecuritySystemToYamlConverter extends AbstractPropertiesToYamlConverter {

  public SecuritySystemToYamlConverter(List<DbProperty> dbProperties) {
    super(dbProperties, "");
  }

  @Override
  Map<String, IPropertyConverter> getAdditionalConverters() {
    var converters = new HashMap<String, IPropertyConverter>();
    converters.put("ProviderName", IPropertyConverter.of("Provider", ""));
    converters.put("ConnectionUrl", IPropertyConverter.of("Connection.Url", ""));
    converters.put("AuthenticationKind", IPropertyConverter.of("Connection.AuthenticationKind", ""));
    converters.put("UserName", IPropertyConverter.of("Connection.UserName", ""));
    converters.put("UserPassword", IPropertyConverter.of("Connection.Password", ""));
    converters.put("DefaultContext", IPropertyConverter.of("Binding.DefaultContext", ""));
    converters.put("Flags", new SecuritySystemFlagsConverter());
    return Map.copyOf(converters);
  }

  /**
   * A Flags value of 2 or more turns the pool on, and exactly 1 or 3 adds protocol "ssl". Example:
   * "3" gives pool true plus ssl, "1" gives pool false plus ssl, "2" or "5" gives pool true only,
   * and "0" gives pool false only.
   */
  public static class SecuritySystemFlagsConverter implements IPropertyConverter {

    @Override
    public List<ConfigProperty> convert(String value, boolean encrypt) {
      // Null, empty or non-numeric text, including a leading minus sign, yields no properties.
      // Digit strings beyond int range pass this check, but Integer.parseInt then throws.
      if (StringUtils.isEmpty(value) || !StringUtils.isNumeric(value)) {
        return Collections.emptyList();
      }
      List<ConfigProperty> properties = new ArrayList<>();
      properties.add(ConfigProperty.of("Connection.UseLdapConnectionPool", getConnectionPool(value)));
      String protocol = getProtocol(value);
      if (!StringUtils.isEmpty(protocol)) {
        properties.add(ConfigProperty.of("Connection.Environment.java.naming.security.protocol", getProtocol(value)));
      }
      return properties;
    }

    private boolean getConnectionPool(String value) {
      if (Integer.parseInt(value) >= 2) {
        return true;
      }
      return false;
    }

    private String getProtocol(String value) {
      int i = Integer.parseInt(value);
      if (i == 1 || i == 3) {
        return "ssl";
      }
      return "";
    }
  }
}
