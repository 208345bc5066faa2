/*
 * Checks serialisation when the last sequence item is an empty map: the earlier a: {} must stay as
 * written.
 */
package ch.veltavan.ivy.yaml.restricted.node.io;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class YamlWriterTest
{
  @Test
  void earlierEmptyMapsStayWhenLastItemIsAnEmptyMap() throws Exception
  {
    var root = YamlParser.parseDoc("a: {}\nb:\n- {}\n");
    assertEquals("a: {}\nb:\n- ", new YamlWriter().serialize(root));
  }
}
