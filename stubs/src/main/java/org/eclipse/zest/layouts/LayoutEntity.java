// Stand-in for the Eclipse graph visualisation toolkit (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.zest.layouts;

/** A node as a layout algorithm sees it: a size and a place (its top left corner). */
public interface LayoutEntity
{
  double getWidthInLayout();

  double getHeightInLayout();

  void setLocationInLayout(double x, double y);
}
