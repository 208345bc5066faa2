// Stand-in for the Eclipse graphical editing framework (GEF) (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.gef.ui.palette;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.ui.views.palette.PaletteViewerPage;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.ui.IWorkbenchPage;

/**
 * A composite that shows an editor's graphical control beside its palette. The stand-in docks the
 * palette (a tree of its entries) at the right edge, as wide as the preferences say; it does not
 * fly out or hide.
 */
@SuppressWarnings("deprecation")
public class FlyoutPaletteComposite extends Composite
{
  /** where the palette's state is kept */
  public interface FlyoutPreferences
  {
    int getPaletteWidth();
  }

  private static final int DEFAULT_PALETTE_WIDTH = 125;

  private final FlyoutPreferences preferences;
  private final Control paletteControl;
  private Control graphicalControl;

  public FlyoutPaletteComposite(Composite parent, int style, IWorkbenchPage page, PaletteViewerProvider pvProvider,
          FlyoutPreferences preferences)
  {
    super(parent, style);
    this.preferences = preferences;
    PaletteViewerPage palettePage = new PaletteViewerPage(pvProvider);
    palettePage.createControl(this);
    paletteControl = palettePage.getControl();
    setLayout(new PaletteLayout());
  }

  /** the control of the editor's viewer, which must be a child of this composite */
  public void setGraphicalControl(Control graphicalControl)
  {
    this.graphicalControl = graphicalControl;
    layout(true);
  }

  /** the palette is always docked here, so nothing has to hide it while entries are dropped onto the viewer */
  public void hookDropTargetListener(GraphicalViewer viewer)
  {
  }

  /** preferences kept in the given store under the keys of the flyout palette */
  public static FlyoutPreferences createFlyoutPreferences(Preferences prefs)
  {
    return new FlyoutPreferences()
    {
      @Override
      public int getPaletteWidth()
      {
        return prefs.getInt("org.eclipse.gef.pwidth");
      }

    };
  }

  private int paletteWidth()
  {
    int width = preferences == null ? 0 : preferences.getPaletteWidth();
    return width > 0 ? width : DEFAULT_PALETTE_WIDTH;
  }

  /** the graphical control fills the area left of the palette */
  private class PaletteLayout extends Layout
  {
    @Override
    protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache)
    {
      Point size = graphicalControl == null ? new Point(0, 0) : graphicalControl.computeSize(wHint, hHint, flushCache);
      return new Point(size.x + paletteWidth(), size.y);
    }

    @Override
    protected void layout(Composite composite, boolean flushCache)
    {
      Rectangle area = composite.getClientArea();
      int width = Math.min(paletteWidth(), area.width);
      if (paletteControl != null)
      {
        paletteControl.setBounds(area.x + area.width - width, area.y, width, area.height);
      }
      if (graphicalControl != null)
      {
        graphicalControl.setBounds(area.x, area.y, area.width - width, area.height);
      }
    }
  }
}
