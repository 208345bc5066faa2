package ch.veltavan.ivy.yaml.restricted.node;

import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;

import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.NodeTuple;

/**
 * Find the tuple of a matching nodeId and call an operation on the collection, where the target tuple
 * is stored
 */
public class NodeOperator extends NodeVisitor {

  private String search;
  private NodeTuple matched;
  private List<NodeTuple> collection;

  /**
   * The operator runs only after the traversal has ended, so it may change the collection. It is
   * skipped when nothing matches, and then null is returned. Keys are compared as full dotted
   * strings, so "a.b" also matches a single key named "a.b".
   */
  public static NodeTuple operateOn(Node root, String nodeId, BiConsumer<List<NodeTuple>, NodeTuple> operator) {
    var nodeOp = new NodeOperator();
    nodeOp.search = nodeId;
    nodeOp.visit(root);
    if (nodeOp.matched != null) {
      operator.accept(nodeOp.collection, nodeOp.matched);
    }
    return nodeOp.matched;
  }

  @Override
  public boolean visitTuple(TupleContext ctxt) {
    if (Objects.equals(search, NodeKey.ofValue(ctxt).full()) ) {
      matched = ctxt.tuple;
      collection = ctxt.map.getValue();
    }
    // After a match, later tuples are still checked but their values are not descended into. A
    // later tuple with the same full key at a shallower level replaces the match.
    if (matched == null) {
      return true;
    }
    return false;
  }
}
