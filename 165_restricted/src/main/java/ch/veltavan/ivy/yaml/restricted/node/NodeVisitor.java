package ch.veltavan.ivy.yaml.restricted.node;

import java.util.Iterator;
import java.util.Stack;

import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.ScalarNode;

/**
 * Traverses a SnakeYaml node hierarchy deep first down to all leafes
 */
public abstract class NodeVisitor {

  public boolean visit(Node node) {
    return visit(new Stack<>(), node);
  }
  
  /**
   * Only MappingNodes are walked, and visitMapping returning false skips a map with all its
   * children. Sequence and scalar roots are ignored. The result is always true.
   */
  private boolean visit(Stack<Node> parents, Node node) {
    if (node instanceof MappingNode map && visitMapping(parents, map)) {
      var iterator = map.getValue().iterator();
      while(iterator.hasNext()){
        var tuple = iterator.next();
        // The iterator is exposed so a visitor can remove the current tuple with
        // iterator.remove(). Other changes to the list during the walk may break the iteration.
        var ctxt = new TupleContext(parents, map, tuple, iterator);
        if (visitTuple(ctxt)) {
          var valueNode = tuple.getValueNode();
          if (valueNode instanceof MappingNode n) {
            // Each child level gets a copy of the stack with this key appended, so siblings never
            // see each other's keys and the caller's stack stays unchanged.
            visit(newStack(parents, tuple.getKeyNode()), n);
          }
          // The result of visitScalarValue is ignored. Sequence values are neither descended into
          // nor reported.
          if (valueNode instanceof ScalarNode leaf) {
            visitScalarValue(ctxt, leaf);
          }
        }
      }
      return true;
    }
    return true;
  }

  protected final Stack<Node> newStack(Stack<Node> parents, Node last) {
    Stack<Node> stack = new Stack<>();
    stack.addAll(parents);
    stack.add(last);
    return stack;
  }

  /**
   * A tuple of a MappingNode was read
   *
   * @param ctxt the current tuple and its parents
   * @return false if the value of the tuple should be skipped
   */
  public boolean visitTuple(TupleContext ctxt) {
    return true;
  }

  /**
   * A MappingNode was read
   *
   * @param parents the keys of the parent nodes
   * @param mapping the map
   * @return false if the map with all its children should be skipped
   */
  public boolean visitMapping(Stack<Node> parents, MappingNode mapping) {
    return true;
  }

  /**
   * Reports a leaf of a MappingNode
   *
   * @param ctxt the tuple holding the leaf
   * @param leaf the scalar value
   */
  public boolean visitScalarValue(TupleContext ctxt, ScalarNode leaf) {
    return true;
  }

  /** Captures the current tuple in the while traversal of a hierarchy */
  public static class TupleContext {

    /**
     * Key nodes of the enclosing tuples, outermost first, without the key of this tuple.
     */
    public final Stack<Node> parents;
    public final MappingNode map;
    public final NodeTuple tuple;
    public final Iterator<NodeTuple> iterator;

    public TupleContext(Stack<Node> parents, MappingNode map, NodeTuple tuple, Iterator<NodeTuple> iterator) {
      this.parents = parents;
      this.map = map;
      this.tuple = tuple;
      this.iterator = iterator;
    }
  }

}
