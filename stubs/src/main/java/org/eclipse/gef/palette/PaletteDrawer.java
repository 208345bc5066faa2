// Stand-in for the Eclipse graphical editing framework (GEF) (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.gef.palette;

import org.eclipse.jface.resource.ImageDescriptor;

/** A container of the palette that opens and closes. */
public class PaletteDrawer extends PaletteContainer
{
  public static final String PALETTE_TYPE_DRAWER = "Palette_Drawer";
  public static final int INITIAL_STATE_OPEN = 0;
  public static final int INITIAL_STATE_CLOSED = 1;

  private int initialState = INITIAL_STATE_OPEN;

  public PaletteDrawer(String label)
  {
    this(label, null);
  }

  public PaletteDrawer(String label, ImageDescriptor icon)
  {
    super(label, null, icon, PALETTE_TYPE_DRAWER);
  }

  public void setInitialState(int state)
  {
    this.initialState = state;
  }
}
