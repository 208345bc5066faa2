// Stand-in for the Eclipse graph visualisation toolkit (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.zest.layouts;

/** A directed edge between two nodes, as a layout algorithm sees it. */
public interface LayoutRelationship
{
  LayoutEntity getSourceInLayout();

  LayoutEntity getDestinationInLayout();
}
