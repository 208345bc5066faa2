/*
 * Maps a property name made of a prefix plus an enum constant name to the Jackson feature
 * constant. The generic getFeature picks the prefix lookup from the requested class and returns
 * null for any other class.
 */
package ch.veltavan.ivy.rest.client.mapper;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.cfg.ConfigFeature;

import org.apache.commons.lang3.StringUtils;

/**
 * Converts a ivy specific feature property to
 * a jackson feature enum constant.
 */
public class JsonFeatureBridge
{
  public static <T extends ConfigFeature> T getFeature(Class<T> type, String name)
  {
    if (type == DeserializationFeature.class)
    {
      // The cast matches because type was just compared to DeserializationFeature.class; the two
      // branches below work the same way.
      return (T) getDeserializeFeature(name);
    }
    if (type == SerializationFeature.class)
    {
      return (T) getSerializationFeature(name);
    }
    if (type == MapperFeature.class)
    {
      return (T) getMapperFeature(name);
    }
    return null;
  }

  public static DeserializationFeature getDeserializeFeature(String propertyName)
  {
    return getFeature(DeserializationFeature.class, "JSON.Deserialization.", propertyName);
  }

  public static SerializationFeature getSerializationFeature(String propertyName)
  {
    return getFeature(SerializationFeature.class, "JSON.Serialization.", propertyName);
  }

  public static MapperFeature getMapperFeature(String propertyName)
  {
    return getFeature(MapperFeature.class, "JSON.Mapper.", propertyName);
  }

  /**
   * Returns null when the prefix is missing or the remainder names no constant.
   * "JSON.Deserialization.FAIL_ON_UNKNOWN_PROPERTIES" gives FAIL_ON_UNKNOWN_PROPERTIES.
   * "JSON.Serialization.indent_output" gives null, since valueOf is case-sensitive.
   */
  private static <T extends Enum<T>> T getFeature(Class<T> enumType, String ivyPrefix, String propertyName)
  {
    if (!propertyName.startsWith(ivyPrefix))
    {
      return null;
    }
    String jacksonFeatureName = StringUtils.substringAfter(propertyName, ivyPrefix);
    try
    {
      return Enum.valueOf(enumType, jacksonFeatureName);
    }
    catch (IllegalArgumentException ex)
    {
      return null;
    }
  }
}
