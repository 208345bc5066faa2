/*
 * Writes one value into a parsed YAML document at a NodeKey path and changes the node tree in
 * place. A null value removes the node. A path that already exists gets its value node replaced. A
 * missing top-level key is appended to the root mapping. Any other missing key has its parent maps
 * created first, then the new entry is added to them.
 */
package ch.veltavan.ivy.configuration.yaml.impl;

import ch.veltavan.ivy.yaml.restricted.node.NodeKey;
import ch.veltavan.ivy.yaml.restricted.node.YNode;
import ch.veltavan.ivy.yaml.restricted.node.YamlDoc;

import java.util.ArrayList;

import org.yaml.snakeyaml.nodes.CollectionNode;
import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.NodeTuple;

public class YamlValueModifier {

  public static void updateDoc(YamlDoc doc, NodeKey nodeKey, Object value) {
    if (value == null) {
      doc.removeNode(nodeKey.full());
      // After the removal, a parent collection that has no entries left becomes an explicit null
      // value instead of an empty collection.
      doc.updateNode(nodeKey.removeTail().full(), YamlValueModifier::clearParent);
      return;
    }
    var valueNode = YNode.of(value);
    if (doc.findNode(nodeKey.full()).isPresent()) {
      doc.updateNode(nodeKey.full(), tuple -> new NodeTuple(tuple.getKeyNode(), valueNode));
      return;
    }
    
    var existingPart = nodeKey.removeTail();
    // With an empty parent path the key is top-level: the root entries are copied into a new list,
    // extended and set back on the root.
    if (existingPart.full().isEmpty() && doc.root instanceof MappingNode rootNode) {
      var newNode = YNode.tuple(nodeKey.last(), valueNode);
      var curNodes = new ArrayList<>(rootNode.getValue());
      curNodes.add(newNode);
      rootNode.setValue(curNodes);
      return;
    }
    
    // create missing maps
    var mapBuilder = doc.mapBuilder();
    // createMap returns the tuple for existingPart, and the new entry is added to that tuple's
    // value node.
    Node valParent = mapBuilder.createMap(existingPart).getValueNode();

    if (valParent instanceof MappingNode parentMap) {
      parentMap.getValue().add(new NodeTuple(YNode.scalar(nodeKey.last()), valueNode));
      return;
    }
    // Reached when the value at existingPart is not a mapping, for example a scalar or a sequence.
    throw new RuntimeException("Failed to set '" + nodeKey + "'=" + value);
  }

  private static NodeTuple clearParent(NodeTuple tuple) {
    if (tuple.getValueNode() instanceof CollectionNode c // no more items
            && c.getValue().isEmpty()) {
      return new NodeTuple(tuple.getKeyNode(), YNode.scalarNull());
    }
    return tuple;
  }

}
