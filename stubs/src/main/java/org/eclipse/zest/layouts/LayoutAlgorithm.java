// Stand-in for the Eclipse graph visualisation toolkit (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.zest.layouts;

/** Places the nodes of a graph. */
public interface LayoutAlgorithm
{
  /** places every entity inside the given bounds */
  void applyLayout(LayoutEntity[] entities, LayoutRelationship[] relationships, double x, double y, double width, double height);
}
