package ch.veltavan.ivy.configuration.yaml.historic;

import ch.veltavan.ivy.config.schema.yaml.YamlFile;
import ch.veltavan.ivy.yaml.restricted.doc.YamlSchemaHeader;

import java.util.Optional;

import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;

/**
 * Looks for an optional yaml schema header to read or write the
 * <code>12.0.0</code>-semver within the <code>$schema</code> URI of the
 * <code># yaml-language-server: $schema=...</code> header comment.
 */
public class YamlSchema
{
  private final YamlFile resource;
  private final YamlSchemaHeader ref;

  public static YamlSchema ivyYaml(Node yaml)
  {
    return new YamlSchema(yaml, YamlFile.IVY);
  }

  public YamlSchema(Node yaml, YamlFile resource)
  {
    // Only a mapping root can carry the header. A null or non-mapping root reaches the header as
    // null.
    var map = Optional.ofNullable(yaml)
      .filter(MappingNode.class::isInstance)
      .map(MappingNode.class::cast)
      .orElse(null);
    this.ref = new YamlSchemaHeader(map);
    this.resource = resource;
  }

  /**
   * @return the yaml version that was used with this yaml, <code>null</code> if not annotated. For latest: use #writeLatestVersion
   */
  public YamlVersion readVersion()
  {
    Optional<String> uri = ref.readRefUri();
    if (uri.isEmpty())
    {
      // Null rather than FIRST, so callers can tell an unversioned file from the oldest version.
      return null;
    }
    return YamlSchemaRef.parse(uri.get());
  }

  public void writeLatestVersion()
  {
    YamlVersion version = LatestYaml.of(resource);
    // The header is left as is when no latest version is known for the resource.
    if (version != null)
    {
      writeVersion(version);
    }
  }

  public void writeVersion(YamlVersion current)
  {
    // A null version gives a null URI here.
    String uri = YamlSchemaRef.toRef(current, resource);
    ref.writeRefUri(uri);
  }

}
