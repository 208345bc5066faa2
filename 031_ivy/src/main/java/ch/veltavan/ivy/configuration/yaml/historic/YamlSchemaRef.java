/*
 * Converts between YamlVersion and $schema reference strings by delegating to JsonSchemaRef, with
 * a Resource built from the file's name and sub-schema.
 */
package ch.veltavan.ivy.configuration.yaml.historic;

import ch.veltavan.ivy.config.schema.yaml.YamlFile;
import ch.veltavan.ivy.json.history.JsonSchemaRef;
import ch.veltavan.ivy.json.history.JsonVersion;
import ch.veltavan.ivy.json.history.Resource;

import java.net.URI;

public class YamlSchemaRef {

  public static YamlVersion parse(String ref) {
    // An unparsable reference gives null instead of an empty Optional.
    return JsonSchemaRef.parse(ref)
      .map(v -> new YamlVersion(v.value()))
      .orElse(null);
  }

  public static URI latestUriOf(YamlFile file) {
    var ref = toRef(LatestYaml.of(file), file);
    // Null when the file has no latest version.
    if (ref == null) {
      return null;
    }
    return URI.create(ref);
  }

  public static String toRef(YamlVersion version, YamlFile file) {
    if (version == null || file == null) {
      return null;
    }
    var resource = new Resource(file.name(), file.subSchema());
    return JsonSchemaRef.toRef(new JsonVersion(version.version()), resource);
  }

  public static String latestYamlSchemaComment(YamlFile file) {
    // Produces a single comment line naming the latest schema URI for the yaml-language-server.
    return "# yaml-language-server: $schema=" + latestUriOf(file) + "\n";
  }

}
