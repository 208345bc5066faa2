/*
 * Checks that getOrCreateMap on a dotted path below an existing map creates the new map as its
 * child, the same node that findMap then returns.
 */
package ch.veltavan.ivy.yaml.restricted.node;

import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

import ch.veltavan.ivy.yaml.restricted.node.io.YamlParser;

class MapBuilderTest
{
  @Test
  void mapBelowAnExistingMapIsCreatedAsItsChild()
  {
    var doc = new YamlDoc(YamlParser.parseDoc("Db:\n  Url: x\n"));
    var created = doc.getOrCreateMap("Db.Pool");
    assertSame(created, doc.findMap("Db.Pool").orElseThrow());
  }
}
