// Stand-in for the Eclipse graphical editing framework (GEF) (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.gef.palette;

import java.util.ArrayList;
import java.util.List;
import org.eclipse.jface.resource.ImageDescriptor;

/** A palette entry that holds other entries, in order. */
public class PaletteContainer extends PaletteEntry
{
  private final List<PaletteEntry> children = new ArrayList<>();

  public PaletteContainer(String label, String description, ImageDescriptor icon, Object type)
  {
    super(label, description, icon, icon, type);
  }

  /** the entries, in order (the list itself: callers read it, changes go through add/remove) */
  public List<PaletteEntry> getChildren()
  {
    return children;
  }

  public void add(PaletteEntry entry)
  {
    add(children.size(), entry);
  }

  public void add(int index, PaletteEntry entry)
  {
    entry.setParent(this);
    children.add(index, entry);
  }

  public void addAll(List<? extends PaletteEntry> entries)
  {
    for (PaletteEntry entry : entries)
    {
      add(entry);
    }
  }

  public void remove(PaletteEntry entry)
  {
    if (children.remove(entry))
    {
      entry.setParent(null);
    }
  }

  public void setChildren(List<? extends PaletteEntry> entries)
  {
    for (PaletteEntry child : children)
    {
      child.setParent(null);
    }
    children.clear();
    addAll(entries);
  }
}
