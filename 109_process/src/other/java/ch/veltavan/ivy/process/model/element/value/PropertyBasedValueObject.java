/*
 * Wraps a serialized properties string: the constructor parses it once into sorted properties, and
 * each property reader works on a fresh copy. The protected setters leave this object unchanged
 * and return new serialized text built by saveProperties, which drops empty values. isEmpty and
 * toString also ignore blank values.
 */
package ch.veltavan.ivy.process.model.element.value;

import ch.veltavan.ivy.model.SimpleValueObject;
import ch.veltavan.util.SortedProperties;
import ch.veltavan.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * A value that is stored as serialized {@link java.util.Properties}.
 * This implementation offers getters for these properties.
 * Setters are protected and return the new serialized raw value.
 */
public class PropertyBasedValueObject extends SimpleValueObject<String> {

  private final SortedProperties properties;

  public PropertyBasedValueObject(String rawProperties) {
    super(rawProperties);
    try {
      properties = loadProperties(rawProperties);
     } catch (IOException ex) {
      throw new IllegalArgumentException("The raw properties can not be de-serialized as "
              + Properties.class.getName() + " stream.", ex);
    }
  }

  private static SortedProperties loadProperties(String rawProperties)
          throws IOException {
    // Null or empty input skips parsing and yields no properties.
    if (StringUtils.isEmpty(rawProperties)) {
      return new SortedProperties();
    }
    try (StringReader reader = new StringReader(rawProperties)) {
      SortedProperties sortedProps = new SortedProperties();
      sortedProps.load(reader);
      return sortedProps;
    }
  }

  public static String saveProperties(Properties properties) {
    // Null or empty properties serialize to the empty string, which parses back to no properties.
    if (properties == null || properties.size() <= 0) {
      return "";
    }
    // This removes empty-valued keys from the caller's own object, not from a copy.
    clearEmptyProperties(properties);
    try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
      properties.store(outputStream, null);
      String strProps = outputStream.toString();
      strProps = StringUtil.removeCommentaryLines(strProps);
      return strProps;
    } catch (Exception ex) {
      // This exception (must be caught) should never occur
    }
    return "";
  }

  private static void clearEmptyProperties(Properties properties) {
    // stringPropertyNames returns a set not backed by the properties, so removing keys inside the
    // loop is allowed.
    for (String key : properties.stringPropertyNames()) {
      String value = properties.getProperty(key);
      if (StringUtils.isEmpty(value)) {
        properties.remove(key);
      }
    }
  }

  /**
   * Returns a modifiable copy of the properties.
   */
  protected final Map<String, String> getProperties() {
    return new HashMap(properties);
  }

  protected String setProperty(String key, String value) {
    // Cloning leaves this object unchanged; a null value becomes an empty string that
    // saveProperties drops, so setting a to null in {a=1, b=2} saves only b=2.
    Properties newProps = (Properties) this.properties.clone();
    newProps.setProperty(key, StringUtils.defaultString(value));
    return saveProperties(newProps);
  }

  /**
   * Keeps current entries whose keys lack the prefix, then adds all of newPropMap, whose values
   * must not be null. With prefix x., current {x.a=1, y=2} and map {x.b=3} save as x.b=3 and y=2.
   */
  protected String setFilteredProperties(Map<String, String> newPropMap, String prefix) {
    SortedProperties newProps = new SortedProperties();
    getInscriptions().stream()
      .filter(entry -> ! entry.getKey().startsWith(prefix))
      .forEach(entry -> newProps.setProperty(entry.getKey(), entry.getValue()));
    newPropMap.entrySet().forEach(entry -> newProps.setProperty(entry.getKey(), entry.getValue()));
    return saveProperties(newProps);
  }

  /**
   * Returns the entries of a copy of the properties.
   */
  public Set<Map.Entry<String, String>> getInscriptions() {
    return getProperties().entrySet();
  }

  public String getRawValue() {
    return getValue();
  }

  public boolean isEmpty() {
    return getNotEmptyValueProperties().isEmpty();
  }

  @Override
  public String toString() {
    return getNotEmptyValueProperties().toString();
  }

  private Set<Map.Entry<String, String>> getNotEmptyValueProperties() {
    Set<Map.Entry<String, String>> inscriptions = getInscriptions();
    // Removal acts on a copy; values of only spaces count as empty here, though saveProperties
    // keeps them.
    Iterator<Map.Entry<String, String>> it = inscriptions.iterator();
    while (it.hasNext()) {
      Map.Entry<String, String> property = it.next();
      if (StringUtils.isBlank(property.getValue())) {
        it.remove();
      }
    }
    return inscriptions;
  }

  /**
   * Matching keys lose the prefix: with prefix x., entries x.a=1 and y=2 give just a=1.
   */
  public String extractAllWithPrefix(String keyPrefix) {
    SortedProperties allWithPrefix = new SortedProperties();
    getProperties().entrySet().stream()
      .filter(entry -> entry.getKey().startsWith(keyPrefix))
      .forEach(entry -> allWithPrefix.put(entry.getKey().substring(keyPrefix.length()), entry.getValue()));
    return saveProperties(allWithPrefix);
  }
}
