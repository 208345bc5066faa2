// Stand-in for the Eclipse graphical editing framework (GEF) (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.gef.palette;

/** The top container of a palette, and the tool that is active by default. */
public class PaletteRoot extends PaletteContainer
{
  public static final String PALETTE_TYPE_ROOT = "Palette_Root";

  private ToolEntry defaultEntry;

  public PaletteRoot()
  {
    super(null, null, null, PALETTE_TYPE_ROOT);
  }

  public ToolEntry getDefaultEntry()
  {
    return defaultEntry;
  }

  public void setDefaultEntry(ToolEntry entry)
  {
    this.defaultEntry = entry;
  }
}
