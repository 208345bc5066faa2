/*
 * Toolbar action that advances the shared HitTreeIterator to the next search hit; the iterator
 * selects the following matching content object and wraps to the top once it passes the last one.
 */
package ch.veltavan.ivy.designer.cm.ui.views.cmstree.filter;

import org.eclipse.jface.action.Action;
import org.eclipse.search.internal.ui.SearchPluginImages;

/**
 * Next match action.
 *
 */
public class ShowNextResultAction extends Action {

  private final HitTreeIterator hitIterator;

  /**
   * Creates a new instance of {@link ShowNextResultAction}
   * @param hitIterator
   */
  public ShowNextResultAction(HitTreeIterator hitIterator) {
    super("Next Match");
    this.hitIterator = hitIterator;
    SearchPluginImages.setImageDescriptors(this, "lcl16/", //$NON-NLS-1$
        "org.eclipse.search.ui.search_next.png");
    setToolTipText("Show Next Match");
  }

  @Override
  public void run() {
    this.hitIterator.next();
  }

}
