/*
 * Holds raw java.util.Properties text as its value and parses it into a SortedProperties at
 * construction; every read works from that parsed set. The setter-style helpers leave the parsed
 * set unchanged. They build another Properties set, serialize it through saveProperties, and
 * return the text so a caller can wrap it in a new value object. saveProperties drops empty values
 * and returns an empty string for a null or empty set or when storing fails.
 */
package ch.veltavan.ivy.process.model.element.value;

import ch.veltavan.ivy.model.SimpleValueObject;
import ch.veltavan.util.PropertiesUtil;
import ch.veltavan.util.SortedProperties;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class PropertyBasedValueObject extends SimpleValueObject<String>
{
  private final SortedProperties properties;

  public PropertyBasedValueObject(String rawProperties)
  {
    super(rawProperties);
    try
    {
      // An IOException from parsing is rethrown unchecked, so constructor callers need no throws
      // clause.
      properties = loadProperties(rawProperties);
    }
    catch (IOException ex)
    {
      throw new IllegalArgumentException("The raw properties can not be de-serialized as "+
              Properties.class.getName() +
              " stream.",
              ex);
    }
  }
  
  @SuppressWarnings("resource")
  private static SortedProperties loadProperties(String rawProperties) throws IOException
  {
    // Null or "" gives an empty set without reading; a whitespace-only string still goes through
    // load.
    if (StringUtils.isEmpty(rawProperties))
    {
      return new SortedProperties();
    }
    
    try (StringReader reader = new StringReader(rawProperties))
    {
      SortedProperties properties = new SortedProperties();
      properties.load(reader);
      return properties;
    }
  }
  
  /**
   * Removes empty values from the given properties and serializes them without comment lines.
   * 
   * @param properties to save
   * @return {@link String} representation of the {@link Properties} object
   */
  public static String saveProperties(Properties properties)
  {
    // This return happens before clearEmptyProperties, so a null or empty argument is never
    // touched.
    if (properties == null || properties.size() <= 0)
      return "";
    
    // Removes entries from the argument itself; setProperty passes a clone, so the parsed set of
    // this object is unaffected.
    clearEmptyProperties(properties);
    
    try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream())
    {
      // Properties.store writes a timestamp comment line even with a null header, and the text
      // then goes through removeCommentaryLines.
      properties.store(outputStream, /* header= */null);
      String strProps = outputStream.toString();
      strProps = PropertiesUtil.removeCommentaryLines(strProps);
      return strProps;
    }
    catch (Exception ex)
    {
      // A storing failure gives the same result as an empty set.
      return "";
    }
  }
  
  private static void clearEmptyProperties(Properties properties)
  {
    for (String key : properties.stringPropertyNames())
    {
      String value = properties.getProperty(key);
      if (StringUtils.isEmpty(value))
      {
        properties.remove(key);
      }
    }
  }
  
  /**
   * Returns a copy of {@code #properties} as map.
   * 
   * @return {@code properties} copy
   */
  @SuppressWarnings({"rawtypes", "unchecked"})
  protected final Map<String, String> getProperties()
  {
    // The raw Map lets the HashMap copy constructor take the Properties object; callers may change
    // the returned map without affecting properties.
    Map rawProperties = properties;
    return new HashMap<String, String>(rawProperties);
  }
  
  protected String setProperty(String key, String value)
  {
    // Working on a clone keeps this object's set unchanged. Setting key "a" to "" makes
    // clearEmptyProperties drop "a" from the returned text.
    Properties newProps = (Properties) properties.clone();
    newProps.setProperty(key, value);
    return saveProperties(newProps);
  }
  
  protected String setFilteredProperties(Map<String, String> newPropMap, String prefix)
  {
    SortedProperties newProps = new SortedProperties();
    // Keeps existing entries whose key does not start with prefix, then adds every new entry, so
    // prefixed keys are replaced as a group: {x.1=a, y=b}, prefix "x.", new {x.2=c} gives x.2=c
    // and y=b.
    getInscriptions().stream()
            .filter(entry -> !entry.getKey().startsWith(prefix))
            .forEach(entry -> newProps.setProperty(entry.getKey(), entry.getValue()));
    newPropMap.entrySet().forEach(entry -> newProps.setProperty(entry.getKey(), entry.getValue()));
    return saveProperties(newProps);
  }
  
  public Set<Map.Entry<String, String>> getInscriptions()
  {
    // Each call builds a fresh map, which is why getNotEmptyValueProperties may remove from the
    // returned set.
    return getProperties().entrySet();
  }

  public String getRawValue()
  {
    return getValue();
  }
  
  public boolean isEmpty()
  {
    return getNotEmptyValueProperties().isEmpty();
  }

  @Override
  public String toString()
  {
    return getNotEmptyValueProperties().toString();
  }

  private Set<Map.Entry<String, String>> getNotEmptyValueProperties()
  {
    Set<Map.Entry<String, String>> inscriptions = getInscriptions();
    Iterator<Map.Entry<String, String>> it = inscriptions.iterator();
    while (it.hasNext())
    {
      Map.Entry<String, String> property = it.next();
      // isBlank also treats whitespace-only values as empty, unlike saveProperties: {a=" "} makes
      // isEmpty true, yet saveProperties would keep it.
      if (StringUtils.isBlank(property.getValue()))
      {
        it.remove();
      }
    }
    return inscriptions;
  }

  public String extractAllWithPrefix(String keyPrefix)
  {
    SortedProperties allWithPrefix = new SortedProperties();
    // An empty keyPrefix matches every key; if no key matches, the result is "".
    getProperties().entrySet().stream()
      .filter(entry -> entry.getKey().startsWith(keyPrefix))
      .forEach(entry -> allWithPrefix.put(entry.getKey(), entry.getValue()));
    return saveProperties(allWithPrefix);
  }
  
}
