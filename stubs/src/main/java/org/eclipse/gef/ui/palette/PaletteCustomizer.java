// Stand-in for the Eclipse graphical editing framework (GEF) (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.gef.ui.palette;

import org.eclipse.gef.palette.PaletteEntry;

/** Lets the user change the entries of a palette. */
public abstract class PaletteCustomizer
{
  /** whether the entry may be deleted; by default every entry may */
  public boolean canDelete(PaletteEntry entry)
  {
    return true;
  }
}
