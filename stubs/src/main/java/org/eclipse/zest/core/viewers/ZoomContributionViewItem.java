// Stand-in for the Eclipse graph visualisation toolkit (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.zest.core.viewers;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/** Menu entries that set the zoom of a part's viewer; the current zoom is checked. */
public class ZoomContributionViewItem extends ContributionItem
{
  private static final double[] ZOOM_LEVELS = {0.25, 0.5, 0.75, 1, 1.5, 2, 4};

  private final IZoomableWorkbenchPart part;

  public ZoomContributionViewItem(IZoomableWorkbenchPart part)
  {
    this.part = part;
  }

  @Override
  public void fill(Menu menu, int index)
  {
    AbstractZoomableViewer viewer = part.getZoomableViewer();
    int position = index < 0 ? menu.getItemCount() : index;
    for (double level : ZOOM_LEVELS)
    {
      MenuItem item = new MenuItem(menu, SWT.RADIO, position++);
      item.setText(Math.round(level * 100) + "%");
      item.setSelection(viewer != null && viewer.getZoom() == level);
      item.addListener(SWT.Selection, e -> {
        AbstractZoomableViewer current = part.getZoomableViewer();
        if (item.getSelection() && current != null)
        {
          current.setZoom(level);
        }
      });
    }
  }
}
