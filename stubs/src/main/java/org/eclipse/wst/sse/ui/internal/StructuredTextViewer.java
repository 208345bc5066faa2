// Stand-in for the Eclipse web tools structured source editing (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.wst.sse.ui.internal;

import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.swt.widgets.Composite;

/** The source viewer of structured documents (with folding). */
public class StructuredTextViewer extends ProjectionViewer
{
  public StructuredTextViewer(Composite parent, IVerticalRuler verticalRuler, IOverviewRuler overviewRuler,
          boolean showAnnotationsOverview, int styles)
  {
    super(parent, verticalRuler, overviewRuler, showAnnotationsOverview, styles);
  }

  /** stops redrawing while a series of changes is made; ended by {@link #endBackgroundUpdate()} */
  public void beginBackgroundUpdate()
  {
    if (getTextWidget() != null && !getTextWidget().isDisposed())
    {
      getTextWidget().setRedraw(false);
    }
  }

  /** redraws again after {@link #beginBackgroundUpdate()} */
  public void endBackgroundUpdate()
  {
    if (getTextWidget() != null && !getTextWidget().isDisposed())
    {
      getTextWidget().setRedraw(true);
    }
  }
}
