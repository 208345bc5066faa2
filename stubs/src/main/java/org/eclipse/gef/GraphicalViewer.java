// Stand-in for the Eclipse graphical editing framework (GEF) (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.gef;

import org.eclipse.swt.widgets.Control;

/** A viewer that shows an editor's content graphically in an SWT control. */
public interface GraphicalViewer
{
  /** the viewer's control, or null before it is created */
  Control getControl();
}
