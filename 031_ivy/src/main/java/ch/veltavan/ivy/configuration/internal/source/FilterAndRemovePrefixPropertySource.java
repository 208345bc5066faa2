package ch.veltavan.ivy.configuration.internal.source;

import org.apache.commons.lang3.StringUtils;
import org.apache.tamaya.spi.PropertySource;

public class FilterAndRemovePrefixPropertySource extends MappedPropertySource {

  public FilterAndRemovePrefixPropertySource(PropertySource propertySource, String prefix) {
    // Matches the prefix with dots or underscores, ignoring case, then needs a separator right
    // after it. With prefix "ivy.db", the key "IVY_DB_URL" becomes "URL". The key "ivy.dbx"
    // returns null and is dropped.
    super(getName(propertySource, prefix), propertySource, key -> {
      if ((StringUtils.startsWithIgnoreCase(key, prefix) || StringUtils.startsWithIgnoreCase(key, prefix.replace(".", "_")))
          && hasSeparatorAt(key, prefix.length())) {
        return key.substring(prefix.length() + 1);
      }
      return null;
    });
  }

  /**
   * The prefix is part of the name, so sources built from one source with different prefixes can
   * be told apart.
   */
  private static String getName(PropertySource propertySource, String prefix) {
    return propertySource.getName() + ", without '" + prefix + "' prefix";
  }

  private static boolean hasSeparatorAt(String key, int index) {
    return key.length() > index && (key.charAt(index) == '.' || key.charAt(index) == '_');
  }
}
