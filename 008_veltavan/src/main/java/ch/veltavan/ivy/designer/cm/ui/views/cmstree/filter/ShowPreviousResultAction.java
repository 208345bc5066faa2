/*
 * Toolbar action that moves the shared HitTreeIterator back to the previous search hit, wrapping
 * to the last item of the tree once the first hit is passed.
 */
package ch.veltavan.ivy.designer.cm.ui.views.cmstree.filter;

import org.eclipse.jface.action.Action;
import org.eclipse.search.internal.ui.SearchPluginImages;

/**
 * Previous match action.
 *
 */
public class ShowPreviousResultAction extends Action {
  
  private final HitTreeIterator hitIterator;

  public ShowPreviousResultAction(HitTreeIterator hitIterator) {
    super("Previous Match");
    this.hitIterator = hitIterator;
    SearchPluginImages.setImageDescriptors(this, "lcl16/", //$NON-NLS-1$
        "org.eclipse.search.ui.search_prev.png");
    setToolTipText("Show Previous Match");
  }

  @Override
  public void run() {
    this.hitIterator.previous();
  }

}
