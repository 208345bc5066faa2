package ch.veltavan.ivy.scripting.objects.util;

import ch.veltavan.ivy.scripting.objects.Tree;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

/**
 * Ivy Tree Visitor, which collects all Nodes, which contain the given value
 */
public class IvyTreeValueVisitor extends IvyObjectVisitor<Tree>
{
  private final List<Tree> nodes = new ArrayList<Tree>();
  private final Object fValueToCompare;
  
  private final HashSet<Tree> visitedNodes = new HashSet<Tree>();
  
  /**
   * Constructor
   * @param valueToCompare Value, which is looked for.
   */
  public IvyTreeValueVisitor(Object valueToCompare)
  {
    this.fValueToCompare=valueToCompare;
  }
  
  
  /**
   * @return Collected Nodes
   */
  public List<Tree> getNodes()
  {
    return nodes;
  }
  
  @Override
  public Tree visitTree(Tree tree)
  {
    // A node already in the set is skipped. A node reachable twice, or through a cycle, is then
    // neither collected again nor descended into again.
    if (visitedNodes.add(tree))
    {
      // Objects.equals lets a null search value match nodes whose value is null.
      if (Objects.equals(tree.getValue(), fValueToCompare))
      {
        this.nodes.add(tree);
      }
      // Recursion goes one call deeper per tree level. Matches are collected parent before
      // children.
      for (Tree child : tree.getChildren())
      {
        visitTree(child);
      }
      return tree;
    }
    return tree;
  }
  
}
