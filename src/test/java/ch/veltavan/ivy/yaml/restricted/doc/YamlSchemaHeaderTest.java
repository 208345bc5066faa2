/*
 * Checks that the schema header comment is recognised when its text follows the hash mark with no
 * space between, and that readRefUri returns the URI after $schema=.
 */
package ch.veltavan.ivy.yaml.restricted.doc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.yaml.snakeyaml.nodes.MappingNode;

import ch.veltavan.ivy.yaml.restricted.node.io.YamlParser;

class YamlSchemaHeaderTest
{
  @Test
  void schemaUriIsReadWithoutASpaceAfterTheCommentMarker()
  {
    var yaml = (MappingNode) YamlParser.parseDoc("#yaml-language-server: $schema=https://example.org/app.json\nName: x\n");
    assertEquals(Optional.of("https://example.org/app.json"), new YamlSchemaHeader(yaml).readRefUri());
  }
}
