package ch.veltavan.ivy.configuration.yaml.historic;

import ch.veltavan.ivy.config.schema.yaml.YamlFile;
import ch.veltavan.ivy.json.history.JsonSchemaRef;
import ch.veltavan.ivy.json.history.Resource;

import java.net.URI;

/**
 * Generates a $schema URI reference consistent to the official remote JSON schema resource.
 */
public class YamlSchemaRef
{
  /**
   * Every version is parsed through this single reference, whatever resource the URI was written
   * for.
   */
  private static final JsonSchemaRef GENERIC = JsonSchemaRef.of("generic.json");

  public static YamlVersion parse(String ref)
  {
    // A URI that does not parse yields null, the same as a missing header.
    return GENERIC.parse(ref)
      .map(v -> new YamlVersion(v.value(), v.qualifier()))
      .orElse(null);
  }

  public static URI latestUriOf(YamlFile file)
  {
    var ref = toRef(LatestYaml.of(file), file);
    // Null when no latest version is known for the file.
    if (ref == null)
    {
      return null;
    }
    return URI.create(ref);
  }

  public static String toRef(YamlVersion version, YamlFile resource)
  {
    if (version == null || resource == null)
    {
      return null;
    }
    var r = new Resource(resource.name(), resource.subSchema());
    return new JsonSchemaRef(r).toRef(version.json());
  }

  /**
   * @return a YAML comment that tells IDEs to validate an ivyEngine YAML file against the latest
   * official remote JSON schema.
   */
  public static String latestYamlSchemaComment(YamlFile file)
  {
    return "# yaml-language-server: $schema=" + latestUriOf(file) + "\n";
  }

}
