/*
 * Turns database rows into configuration entries. For each row whose name has a registered
 * converter, the stored value is decoded when the row is flagged encrypted, then handed to that
 * converter. Each resulting key/value pair is written through the writer unless the key is already
 * set. The decoding id comes from the row named "Internal.Content.Id" in the same list, and falls
 * back to 0 when that row is absent. The returned list holds exactly the rows that had a
 * converter.
 */
package ch.veltavan.ivy.persistence.db.convert;

import ch.veltavan.ivy.persistence.db.convert.AbstractPropertiesToYamlConverterJob.DbProperty;
import ch.veltavan.ivy.persistence.internal.db.DbEncoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PropertiesConverter {

  private final List<DbProperty> dbProperties;
  private final Map<String, IPropertyConverter> converters;

  public PropertiesConverter(List<DbProperty> dbProperties, Map<String, IPropertyConverter> converters) {
    this.dbProperties = dbProperties;
    this.converters = converters;
  }

  /**
   * Rows without a converter are skipped and left out of the result, which keeps the input order.
   */
  public List<DbProperty> convertDbProperties(IConfigWriter configWriter) {
    var dbEncoder = new DbEncoder(getContentId());
    List<DbProperty> convertedDbProperties = new ArrayList<>();

    for (DbProperty dbProp : dbProperties) {
      // Lookup is by exact row name, so a name that occurs twice is converted and returned twice.
      IPropertyConverter converter = converters.get(dbProp.name);
      if (converter != null) {
        convertedDbProperties.add(dbProp);
        // The converter receives the decoded text but still gets the original encrypted flag
        // alongside it.
        String value = getValue(dbProp, dbEncoder);
        List<ConfigProperty> newProperties = converter.convert(value, dbProp.isEncrypted);
        writeProperties(configWriter, dbProp, newProperties);
      }
    }
    return convertedDbProperties;
  }

  private static String getValue(DbProperty dbProp, DbEncoder dbEncoder) {
    return dbProp.isEncrypted ? dbEncoder.decode(dbProp.value) : dbProp.value;
  }

  private void writeProperties(IConfigWriter configWriter, DbProperty dbProp, List<ConfigProperty> newProperties) {
    for (var newProperty : newProperties) {
      // writeIfNotSet keeps any value already present for the key, so the converted value only
      // fills gaps.
      configWriter.writeIfNotSet(dbProp, newProperty);
    }
  }

  private long getContentId() {
    return getIdForKey("Internal.Content.Id");
  }

  /**
   * The first row with the matching name wins. A missing key yields 0, while a non-numeric value
   * makes Long.valueOf throw NumberFormatException.
   */
  private long getIdForKey(String key) {
    return dbProperties.stream()
            .filter(p -> p.name.equals(key))
            .findFirst()
            .map(property -> Long.valueOf(property.value))
            .orElse(0L);
  }

  /**
   * Key/value pair produced by converters. The boolean factory stores the text "true" or "false".
   */
  public static final class ConfigProperty {

    public final String key;
    public final String value;

    static ConfigProperty of(String key, String value) {
      return new ConfigProperty(key, value);
    }

    static ConfigProperty of(String key, boolean value) {
      return new ConfigProperty(key, Boolean.toString(value));
    }

    private ConfigProperty(String key, String value) {
      this.key = key;
      this.value = value;
    }

    @Override
    public String toString() {
      // String.valueOf renders a null key as "null" instead of failing.
      return new StringBuilder(String.valueOf(key)).append(": ").append(value).toString();
    }
  }
}
