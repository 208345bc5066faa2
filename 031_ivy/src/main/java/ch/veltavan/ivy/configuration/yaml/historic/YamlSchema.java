/*
 * Wraps the document root in a YamlSchemaHeader and translates between its reference URI and a
 * YamlVersion for one file kind.
 */
package ch.veltavan.ivy.configuration.yaml.historic;

import ch.veltavan.ivy.config.schema.yaml.YamlFile;
import ch.veltavan.ivy.yaml.restricted.doc.YamlSchemaHeader;

import java.util.Optional;

import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;

/**
 * Handles the <code>$schema</code> reference within a YAML document.
 */
public class YamlSchema {

  private final YamlFile resource;
  private final YamlSchemaHeader ref;

  public static YamlSchema ivyYaml(Node yaml) {
    return new YamlSchema(yaml, YamlFile.IVY);
  }

  public YamlSchema(Node yaml, YamlFile file) {
    // A null root or a root that is not a mapping reaches the header as null.
    var map = Optional.ofNullable(yaml)
      .filter(MappingNode.class::isInstance)
      .map(MappingNode.class::cast)
      .orElse(null);
    ref = new YamlSchemaHeader(map);
    resource = file;
  }

  public YamlVersion readVersion() {
    var uri = ref.readRefUri();
    // Both a null Optional and an empty one mean the document carries no version.
    if (uri == null) {
      return null;
    }
    if (uri.isEmpty()) {
      return null;
    }
    // Yields null when the reference is not recognized.
    return YamlSchemaRef.parse(uri.get());
  }

  public void writeLatestVersion() {
    // Uses the main file's latest version and writes nothing if none is known.
    var version = LatestYaml.of(resource.mainFile());
    if (version != null) {
      writeVersion(version);
    }
  }

  public void writeVersion(YamlVersion current) {
    var uri = YamlSchemaRef.toRef(current, resource);
    ref.writeRefUri(uri);
  }

}
