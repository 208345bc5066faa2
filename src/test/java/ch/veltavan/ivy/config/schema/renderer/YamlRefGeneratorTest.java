/*
 * Checks that a $ref to another schema file is resolved against that file's $defs, even though the
 * local schema has a $defs entry with the same name, Db. The remote loader returns the other
 * schema only for other.json and null for anything else. The rendered YAML must show the remote
 * Remote property.
 */
package ch.veltavan.ivy.config.schema.renderer;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.Test;

/** Renders an example yaml out of a json schema. */
class YamlRefGeneratorTest
{
  @Test
  void remoteRefIsRenderedEvenIfTheLocalDefsHoldTheSameName() throws Exception
  {
    var mapper = new ObjectMapper();
    var schema = mapper.readTree("""
        {"$defs": {"Db": {"type": "object", "properties": {"Local": {"type": "string"}}}},
         "properties": {"Db": {"$ref": "other.json#/$defs/Db"}}}""");
    var other = mapper.readTree("""
        {"$defs": {"Db": {"type": "object", "properties": {"Remote": {"type": "string"}}}}}""");

    String yaml = new YamlRefGenerator(schema).remoteLoader(ref -> "other.json".equals(ref) ? other : null).render();

    assertTrue(yaml.contains("Remote:"), yaml);
  }
}
