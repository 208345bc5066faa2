package ch.veltavan.ivy.configuration.internal.source;

import ch.veltavan.ivy.configuration.internal.LookupKey;
import ch.veltavan.ivy.configuration.internal.PropertyValue;
import ch.veltavan.log.Logger;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.Strings;

public class FolderPropertySource implements PropertySource
{
  private static final Logger LOGGER = Logger.getLogger(FolderPropertySource.class);
  private final String name;
  private final Map<String, Path> files;
  private final Path dir;
  private final String prefix;

  /**
   * @param name name to show to users
   * @param dir debug information
   * @param files key - value (to be {@link Files#readString} as property value) of each property in this folder
   * @param prefix vital property prefix to distinguish from other values in this directory. accept null to read all values
   */
  public FolderPropertySource(String name, Path dir, Map<String, Path> files, String prefix)
  {
    // Without a name, the absolute folder path is shown instead.
    this.name = name == null ? "folder "+dir.toAbsolutePath() : name;
    this.dir = dir;
    this.files = files;
    this.prefix = prefix;
  }

  @Override
  public String name()
  {
    return name;
  }

  @Override
  public Map<LookupKey,PropertyValue> properties()
  {
    // Only the folder is checked. The file list comes from the caller and is not rescanned here.
    if (!Files.exists(dir)) {
      LOGGER.debug("folder '"+dir+"' does not exist.");
      return Map.of();
    }
    return convertToProperties();
  }

  private Map<LookupKey,PropertyValue> convertToProperties()
  {
    var properties = new HashMap<LookupKey,PropertyValue>();
    // Every call rereads all files, so values follow the current file content.
    for (var entry : files.entrySet()) {
      addProperty(properties, entry.getKey(), entry.getValue());
    }
    return properties;
  }

  private void addProperty(Map<LookupKey,PropertyValue> properties, String key, Path file)
  {
    if (prefix == null) {
      add(properties, key, file);
      return;
    }
    // Keys not starting with the prefix followed by a separator are skipped. With prefix "ivy", "IVY.a" becomes "a"
    // because case is ignored and the +1 drops the separator.
    if (Strings.CI.startsWith(key, prefix) && key.length() > prefix.length()
        && !Character.isLetterOrDigit(key.charAt(prefix.length()))) {
      key = key.substring(prefix.length() + 1);
      add(properties, key, file);
    }
  }

  private void add(Map<LookupKey,PropertyValue> properties, String key, Path file)
  {
    String value = readValueFromFile(file);
    var propertyValue = PropertyValue.of(key, value, name());
    properties.put(LookupKey.of(key), propertyValue);
  }

  private static String readValueFromFile(Path file)
  {
    try {
      // The whole content, including any trailing newline, becomes the value untrimmed.
      return Files.readString(file);
    }
    catch (IOException ex) {
      // An unreadable file still yields an entry, with a null value.
      LOGGER.warn("Error while reading file '"+file+"'", ex);
      return null;
    }
  }
}
