/*
 * Parses a variables document in which two keys share the dotted prefix a.b and checks the
 * resulting tree: one folder node per prefix level, with both leaves under the same folder.
 */
package ch.veltavan.ivy.variables.config.io.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.veltavan.ivy.variables.config.datamodel.impl.ProjectVarNode;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

class ProjectVarNodeParserTest
{
  @Test
  void dottedKeysShareOneFolderPerSkippedLevel()
  {
    var yaml = "Variables:\n  a.b.c: 1\n  a.b.d: 2\n";
    var root = ProjectVarReader.readNodes(new ByteArrayInputStream(yaml.getBytes(StandardCharsets.UTF_8))).rootNode();
    assertEquals(List.of("a"), names(root));
    var a = root.children().get(0);
    assertEquals("a", a.getKey());
    assertEquals(List.of("b"), names(a));
    var b = a.children().get(0);
    // A folder's name is its last segment, while its key keeps the full dotted path, so folder b
    // has the key a.b.
    assertEquals("a.b", b.getKey());
    assertEquals(List.of("c", "d"), names(b));
  }

  private static List<String> names(ProjectVarNode node)
  {
    return node.children().stream().map(ProjectVarNode::getName).toList();
  }
}
