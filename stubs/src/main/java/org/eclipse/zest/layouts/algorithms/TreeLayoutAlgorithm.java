// Stand-in for the Eclipse graph visualisation toolkit (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.zest.layouts.algorithms;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.zest.layouts.LayoutAlgorithm;
import org.eclipse.zest.layouts.LayoutEntity;
import org.eclipse.zest.layouts.LayoutRelationship;

/**
 * Lays a graph out as a tree from top to bottom: the nodes that no edge points to are the roots,
 * every other node sits one level below the nearest node that points to it. The nodes of a level
 * share its width evenly (a level that is too full grows beyond it).
 */
public class TreeLayoutAlgorithm implements LayoutAlgorithm
{
  private static final double GAP = 20;

  /**
   * @param styles layout style flags; this stand-in lays out every graph alike and never resizes
   *          nodes
   */
  public TreeLayoutAlgorithm(int styles)
  {
  }

  @Override
  public void applyLayout(LayoutEntity[] entities, LayoutRelationship[] relationships, double x, double y, double width, double height)
  {
    List<List<LayoutEntity>> levels = levels(entities, relationships);
    double depth = 0;
    for (List<LayoutEntity> level : levels)
    {
      double levelDepth = 0;
      double levelBreadth = 0;
      for (LayoutEntity entity : level)
      {
        levelDepth = Math.max(levelDepth, isHorizontal() ? entity.getWidthInLayout() : entity.getHeightInLayout());
        levelBreadth = Math.max(levelBreadth, isHorizontal() ? entity.getHeightInLayout() : entity.getWidthInLayout());
      }
      // the level shares the bounds, but grows beyond them rather than let its nodes overlap
      double breadth = isHorizontal() ? height : width;
      double slot = Math.max(breadth / level.size(), levelBreadth + GAP);
      for (int i = 0; i < level.size(); i++)
      {
        LayoutEntity entity = level.get(i);
        double entityBreadth = isHorizontal() ? entity.getHeightInLayout() : entity.getWidthInLayout();
        double across = slot * i + Math.max(0, (slot - entityBreadth) / 2);
        if (isHorizontal())
        {
          entity.setLocationInLayout(x + depth, y + across);
        }
        else
        {
          entity.setLocationInLayout(x + across, y + depth);
        }
      }
      depth += levelDepth + GAP;
    }
  }

  /** whether the tree grows from left to right instead of top to bottom */
  boolean isHorizontal()
  {
    return false;
  }

  /** the entities by level: breadth first from the roots; nodes only reachable through a cycle start a tree of their own */
  private static List<List<LayoutEntity>> levels(LayoutEntity[] entities, LayoutRelationship[] relationships)
  {
    Map<LayoutEntity, List<LayoutEntity>> children = new LinkedHashMap<>();
    Set<LayoutEntity> targets = new HashSet<>();
    for (LayoutEntity entity : entities)
    {
      children.put(entity, new ArrayList<>());
    }
    for (LayoutRelationship relationship : relationships)
    {
      LayoutEntity source = relationship.getSourceInLayout();
      LayoutEntity destination = relationship.getDestinationInLayout();
      if (children.containsKey(source) && children.containsKey(destination) && source != destination)
      {
        children.get(source).add(destination);
        targets.add(destination);
      }
    }
    List<List<LayoutEntity>> levels = new ArrayList<>();
    Map<LayoutEntity, Integer> levelOf = new LinkedHashMap<>();
    Deque<LayoutEntity> queue = new ArrayDeque<>();
    for (LayoutEntity entity : entities)
    {
      if (!targets.contains(entity))
      {
        levelOf.put(entity, 0);
        queue.add(entity);
      }
    }
    drain(queue, children, levelOf, levels);
    for (LayoutEntity start : entities)
    {
      if (!levelOf.containsKey(start))
      {
        levelOf.put(start, 0);
        queue.add(start);
        drain(queue, children, levelOf, levels);
      }
    }
    return levels;
  }

  /** visits the queued entities breadth first and adds each to its level */
  private static void drain(Deque<LayoutEntity> queue, Map<LayoutEntity, List<LayoutEntity>> children,
          Map<LayoutEntity, Integer> levelOf, List<List<LayoutEntity>> levels)
  {
    while (!queue.isEmpty())
    {
      LayoutEntity entity = queue.poll();
      int level = levelOf.get(entity);
      while (levels.size() <= level)
      {
        levels.add(new ArrayList<>());
      }
      levels.get(level).add(entity);
      for (LayoutEntity child : children.get(entity))
      {
        if (!levelOf.containsKey(child))
        {
          levelOf.put(child, level + 1);
          queue.add(child);
        }
      }
    }
  }
}
