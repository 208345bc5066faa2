// Stand-in for the Eclipse graph visualisation toolkit (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.zest.core.viewers;

import org.eclipse.jface.viewers.StructuredViewer;

/** A viewer whose control can be shown at several scales. */
public abstract class AbstractZoomableViewer extends StructuredViewer
{
  /** the scale the content is shown at, 1 for the natural size */
  public abstract double getZoom();

  public abstract void setZoom(double zoom);
}
