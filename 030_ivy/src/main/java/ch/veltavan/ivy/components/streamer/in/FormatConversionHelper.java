/*
 * Converts between SortedProperties and their text form. Both directions drop entries whose value
 * is empty, so only keys with non-empty values survive a round trip.
 */
package ch.veltavan.ivy.components.streamer.in;

import ch.veltavan.util.PropertiesUtil;
import ch.veltavan.util.SortedProperties;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

public class FormatConversionHelper {

  private FormatConversionHelper() {
    // prevent instantiation
  }

  /**
   * Formats the passed properties as {@link String}.
   *
   */
  public static String toString(SortedProperties properties) {
    // This strips empty values from the caller's own instance before writing, so the passed object
    // is changed too.
    clearEmptyProperties(properties);
    try (ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
      // Properties.store escapes special and non-Latin-1 characters. The header line it writes is
      // handed to removeCommentaryLines below.
      properties.store(bos, "");
      String newConfig = new String(bos.toByteArray());
      return PropertiesUtil.removeCommentaryLines(newConfig);
    }
    catch (IOException ex) {
      throw new RuntimeException("Could not convert properties to string.", ex);
    }
  }

  /**
   * Parses the passed string into a properties instance.
   *
   */
  public static SortedProperties toProperties(String string) {
    SortedProperties properties = new SortedProperties();
    try (var reader = new StringReader(string)) {
      properties.load(reader);
    }
    catch (IOException ex) {
      throw new RuntimeException("Could not convert string to properties.", ex);
    }
    // Blank values such as "key=" load as empty strings and are dropped here.
    clearEmptyProperties(properties);
    return properties;
  }

  private static void clearEmptyProperties(Properties properties) {
    // stringPropertyNames is not backed by the properties, so removing keys inside this loop is
    // allowed.
    for (String key : properties.stringPropertyNames()) {
      String value = properties.getProperty(key);
      if (StringUtils.isEmpty(value)) {
        properties.remove(key);
      }
    }
  }
}
