// Stand-in for the Eclipse graphical editing framework (GEF) (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.gef.palette;

import org.eclipse.jface.resource.ImageDescriptor;

/** A palette entry that stands for a tool. */
public class ToolEntry extends PaletteEntry
{
  public static final String PALETTE_TYPE_TOOL = "ToolEntry";

  public ToolEntry(String label, String description, ImageDescriptor smallIcon, ImageDescriptor largeIcon)
  {
    super(label, description, smallIcon, largeIcon, PALETTE_TYPE_TOOL);
  }
}
