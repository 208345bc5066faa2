// Stand-in for the Eclipse web tools JSF page designer (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.pagedesigner.editors.palette.impl;

import org.eclipse.gef.palette.PaletteDrawer;

/** The palette drawer of one tag library (or category), known by its id (the library URI). */
public class TaglibPaletteDrawer extends PaletteDrawer
{
  public TaglibPaletteDrawer(String id, String label)
  {
    super(label);
    setId(id);
  }
}
