// Stand-in for the Eclipse graphical editing framework (GEF) (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.gef.palette;

/** A container of the palette that always shows its entries. */
public class PaletteGroup extends PaletteContainer
{
  public static final String PALETTE_TYPE_GROUP = "Palette_Group";

  public PaletteGroup(String label)
  {
    super(label, null, null, PALETTE_TYPE_GROUP);
  }
}
