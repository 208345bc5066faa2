/*
 * Walks a YAML node tree depth-first through mapping nodes and hands each tuple to overridable
 * hooks, all of which return true by default. Only mappings are descended into: sequence values go
 * to visitSequence without their items being walked, and a root that is not a mapping is not
 * visited at all.
 */
package ch.veltavan.ivy.yaml.restricted.node;

import java.util.Iterator;
import java.util.Stack;

import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.ScalarNode;
import org.yaml.snakeyaml.nodes.SequenceNode;

public abstract class NodeVisitor
{
  public boolean visit(Node node)
  {
    return visit(new Stack<>(), node);
  }

  private boolean visit(Stack<Node> parents, Node node)
  {
    if (node instanceof MappingNode map && visitMapping(parents, map))
    {
      Iterator<NodeTuple> iterator = map.getValue().iterator();
      while (iterator.hasNext())
      {
        NodeTuple tuple = iterator.next();
        TupleContext ctxt = new TupleContext(parents, map, tuple, iterator);
        // Returning false from visitTuple skips that tuple's value and everything below it; the
        // results of visitScalarValue and visitSequence are not used.
        if (visitTuple(ctxt))
        {
          Node valueNode = tuple.getValueNode();
          if (valueNode instanceof MappingNode)
          {
            // The key node is pushed onto a copy of the parent stack, so parents lists the keys
            // from the root down to the current map and siblings never see each other's entries.
            visit(newStack(parents, tuple.getKeyNode()), valueNode);
          }
          if (valueNode instanceof ScalarNode)
          {
            visitScalarValue(ctxt, (ScalarNode) valueNode);
          }
          if (valueNode instanceof SequenceNode)
          {
            visitSequence(ctxt, (SequenceNode) valueNode);
          }
        }
      }
      return true;
    }
    return true;
  }

  protected final Stack<Node> newStack(Stack<Node> parents, Node last)
  {
    Stack<Node> stack = new Stack<>();
    stack.addAll(parents);
    stack.add(last);
    return stack;
  }

  public boolean visitTuple(TupleContext ctxt)
  {
    return true;
  }

  public boolean visitMapping(Stack<Node> parents, MappingNode node)
  {
    return true;
  }

  public boolean visitScalarValue(TupleContext ctxt, ScalarNode node)
  {
    return true;
  }

  public boolean visitSequence(TupleContext ctxt, SequenceNode node)
  {
    return true;
  }

  public static class TupleContext
  {
    public final Stack<Node> parents;
    public final MappingNode map;
    public final NodeTuple tuple;
    /**
     * The live iterator over the map's tuples, so a visitor can drop the current tuple with
     * remove, if the list allows it.
     */
    public final Iterator<NodeTuple> iterator;

    public TupleContext(Stack<Node> parents, MappingNode map, NodeTuple tuple, Iterator<NodeTuple> iterator)
    {
      this.parents = parents;
      this.map = map;
      this.tuple = tuple;
      this.iterator = iterator;
    }

  }

}
