/*
 * Loads a bundled properties resource once, when the class is first initialized, mapping each YAML
 * file kind to its latest schema version, and answers lookups by file. A lookup goes through the
 * file's main file, so sub-files share their main file's entry.
 */
package ch.veltavan.ivy.configuration.yaml.historic;

import ch.veltavan.ivy.config.schema.yaml.YamlFile;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class LatestYaml {

  /**
   * Built during class initialization, so a load failure surfaces when the class is first used.
   */
  private static final Map<YamlFile, YamlVersion> LATEST = load();

  private static Map<YamlFile, YamlVersion> load() {
    String resource = "latestYaml.properties";
    try (InputStream is = LatestYaml.class.getResourceAsStream(resource)) {
      var props = new Properties();
      props.load(is);
      return props.entrySet().stream()
        .collect(Collectors.toMap(
          entry -> new YamlFile(StringUtils.substringBeforeLast((String) entry.getKey(), ".version")),
          entry -> new YamlVersion((String) entry.getValue())));
    } catch (IOException ioe) {
      throw new RuntimeException("Failed to load latest yaml versions from " + resource, ioe);
    }
  }

  public static YamlVersion of(YamlFile yaml) {
    // Returns null when the properties hold no entry for the main file.
    return LATEST.get(yaml.mainFile());
  }
}
