/*
 * Reads the bundled properties once, during class initialization, turning each key into a YamlFile
 * and each value into a YamlVersion through YamlPropsParser. Lookups are then served from that
 * map, falling back from a file to its main file.
 */
package ch.veltavan.ivy.configuration.yaml.historic;

import ch.veltavan.ivy.config.schema.yaml.YamlFile;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Central place of truth for the latest YAML versions, read from the
 * bundled <code>latestYaml.properties</code> resource.
 */
public class LatestYaml
{
  /**
   * If loading fails, the error is rethrown unchecked, so initialization of the class fails.
   */
  private static final Map<YamlFile, YamlVersion> LATEST = load();

  @SuppressWarnings("resource")
  private static Map<YamlFile, YamlVersion> load()
  {
    var resource = "latestYaml.properties";
    // A relative resource name is resolved against this class's package.
    try (InputStream is = LatestYaml.class.getResourceAsStream(resource))
    {
      var props = new Properties();
      props.load(is);
      return YamlPropsParser.parse(props);
    }
    catch (IOException ex)
    {
      throw new RuntimeException("Failed to load latest yaml versions from " + resource, ex);
    }
  }

  public static YamlVersion of(YamlFile yaml)
  {
    return latest(yaml, LATEST);
  }

  /**
   * Returns the entry for the exact file, else the entry for its main file, else null.
   */
  public static YamlVersion latest(YamlFile yaml, Map<YamlFile, YamlVersion> versions)
  {
    return Optional.ofNullable(versions.get(yaml))
      .orElseGet(() -> versions.get(yaml.mainFile()));
  }

  public static class YamlPropsParser
  {
    public static Map<YamlFile, YamlVersion> parse(Properties props)
    {
      // Collectors.toMap throws IllegalStateException if two keys parse to equal files.
      return props.entrySet().stream()
        .collect(Collectors.toMap(
          e -> parseFile(e.getKey()),
          e -> parseVersion(e.getValue())));
    }

    private static YamlFile parseFile(Object property)
    {
      // A key such as a/b.version becomes a/b. Exactly one slash splits it into file and sub-part,
      // and any other slash count keeps the whole path as one name.
      var path = StringUtils.substringBeforeLast((String) property, ".version");
      if (StringUtils.countMatches(path, "/") == 1)
      {
        var pair = path.split("/");
        return new YamlFile(pair[0], pair[1]);
      }
      return new YamlFile(path);
    }

    private static YamlVersion parseVersion(Object value)
    {
      var qualified = (String) value;
      // A value such as 1.2.3-x yields version 1.2.3 with qualifier x.
      if (qualified.contains("-"))
      {
        var pair = qualified.split("-");
        return new YamlVersion(pair[0], pair[1]);
      }
      return new YamlVersion(qualified);
    }
  }

}
