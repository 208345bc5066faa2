package ch.veltavan.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

public class PropertiesUtil {

  private PropertiesUtil() {

  }

  public static String toString(Properties properties) {
    return toString(properties, true);
  }

  /**
   * @param removeComments false keeps the date comment line that {@link Properties#store} writes first
   */
  public static String toString(Properties properties, boolean removeComments) {
    if (properties == null || properties.size() <= 0) {
      return "";
    }
    // Properties.store throws ClassCastException for non-String entries, so any such entry makes
    // the whole result empty.
    for (Map.Entry<Object, Object> property : properties.entrySet()) {
      if (!(property.getKey() instanceof String)) {
        return "";
      }
      if (!(property.getValue() instanceof String)) {
        return "";
      }
    }
    try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
      properties.store(outputStream, null);
      String strProps = outputStream.toString();
      // store always writes a date comment line first.
      return removeComments ? removeCommentaryLines(strProps) : strProps;
    } catch (IOException ex) {
      throw new UncheckedIOException("Could not store Properties to string", ex);
    }
  }

  /**
   * @param comment written as first line, as {@link Properties#store(java.io.OutputStream, String)} does
   */
  public static String toString(Properties properties, String comment) {
    String text = toString(properties, false);
    return text.isEmpty() ? text : "#" + comment + System.lineSeparator() + text;
  }

  /**
   * Reads properties from their text form, as {@link #toString(Properties)} writes it. Null or
   * empty text gives empty properties.
   */
  public static Properties createProperties(String text) {
    Properties properties = new Properties();
    if (text == null || text.isEmpty()) {
      return properties;
    }
    try (StringReader reader = new StringReader(text)) {
      properties.load(reader);
      return properties;
    } catch (IOException ex) {
      throw new UncheckedIOException("Could not load Properties from string", ex);
    }
  }

  public static String removeCommentaryLines(String text) {
    if (text == null || text.isBlank()) {
      return text;
    }
    // Only lines starting with '#' are dropped. The rest are joined with newline characters, and
    // the trailing newline is lost.
    return text.lines()
            .filter(line -> !line.startsWith("#"))
            .collect(Collectors.joining("\n"));
  }
}
