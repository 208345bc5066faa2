// Stand-in for the Eclipse graph visualisation toolkit (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.zest.core.viewers;

/** A workbench part whose content can be zoomed. */
public interface IZoomableWorkbenchPart
{
  AbstractZoomableViewer getZoomableViewer();
}
