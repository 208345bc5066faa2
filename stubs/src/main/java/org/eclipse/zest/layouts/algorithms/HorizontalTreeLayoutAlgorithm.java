// Stand-in for the Eclipse graph visualisation toolkit (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.zest.layouts.algorithms;

/** Lays a graph out as a tree from left to right (see {@link TreeLayoutAlgorithm}). */
public class HorizontalTreeLayoutAlgorithm extends TreeLayoutAlgorithm
{
  /**
   * @param styles layout style flags; this stand-in lays out every graph alike and never resizes
   *          nodes
   */
  public HorizontalTreeLayoutAlgorithm(int styles)
  {
    super(styles);
  }

  @Override
  boolean isHorizontal()
  {
    return true;
  }
}
