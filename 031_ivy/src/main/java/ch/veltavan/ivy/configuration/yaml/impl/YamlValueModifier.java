/*
 * Sets or removes one value at a dotted key in a YAML document. A null value removes the node and
 * turns a parent left as an empty collection into a null scalar. Otherwise an existing node keeps
 * its key and gets the new scalar, and an absent node is added under its parent map, which is
 * created along the way when needed.
 */
package ch.veltavan.ivy.configuration.yaml.impl;

import ch.veltavan.ivy.yaml.restricted.node.NodeKey;
import ch.veltavan.ivy.yaml.restricted.node.YNode;
import ch.veltavan.ivy.yaml.restricted.node.YamlDoc;

import java.util.ArrayList;
import java.util.List;

import org.yaml.snakeyaml.nodes.CollectionNode;
import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.NodeTuple;

public class YamlValueModifier {

  public static void updateDoc(YamlDoc doc, NodeKey nodeKey, Object obj) {
    if (obj == null) {
      doc.removeNode(nodeKey.full());
      doc.updateNode(nodeKey.removeTail().full(), YamlValueModifier::clearParent);
      return;
    }
    Node scalar = YNode.of(obj);
    if (doc.findNode(nodeKey.full()).isPresent()) {
      doc.updateNode(nodeKey.full(), existing -> new NodeTuple(existing.getKeyNode(), scalar));
    } else {
      var prefix = nodeKey.removeTail();
      // A top-level key is appended directly to a mapping root; the list is copied and set back
      // rather than edited in place.
      if (prefix.full().isEmpty() && doc.root instanceof MappingNode) {
        MappingNode map = (MappingNode) doc.root;
        NodeTuple value = YNode.tuple(nodeKey.last(), scalar);
        List<NodeTuple> values = new ArrayList<>(map.getValue());
        values.add(value);
        map.setValue(values);
      } else {
        // For a.b.c with nothing present, the a.b chain is created and c is appended under it.
        var parent = doc.mapBuilder().createMap(prefix);
        Node valueNode;
        if ((valueNode = parent.getValueNode()) instanceof MappingNode) {
          MappingNode map = (MappingNode) valueNode;
          map.getValue().add(new NodeTuple(YNode.scalar(nodeKey.last()), scalar));
        } else {
          throw new RuntimeException("Failed to set '" + nodeKey + "'=" + obj);
        }
      }
    }
  }

  private static NodeTuple clearParent(NodeTuple parent) {
    // Removing a.b when a held only b leaves a with a null value instead of an empty map.
    if (parent.getValueNode() instanceof CollectionNode && ((CollectionNode<?>) parent.getValueNode()).getValue().isEmpty()) {
      return new NodeTuple(parent.getKeyNode(), YNode.scalarNull());
    }
    return parent;
  }
}
