// Stand-in for the Eclipse web tools JSF page designer (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.pagedesigner.editors.palette.impl;

import java.util.ArrayList;
import java.util.List;
import org.eclipse.jst.jsf.core.internal.CompositeTagRegistryFactory;
import org.eclipse.jst.pagedesigner.editors.palette.IPaletteItemManager;

/** The palette drawers of a page's project, in order of creation. */
public class PaletteItemManager implements IPaletteItemManager
{
  private final List<TaglibPaletteDrawer> categories = new ArrayList<>();
  private final CompositeTagRegistryFactory.TagRegistryIdentifier tagRegistryIdentifier;

  public PaletteItemManager(CompositeTagRegistryFactory.TagRegistryIdentifier tagRegistryIdentifier)
  {
    this.tagRegistryIdentifier = tagRegistryIdentifier;
  }

  public CompositeTagRegistryFactory.TagRegistryIdentifier getTagRegistryIdentifier()
  {
    return tagRegistryIdentifier;
  }

  @Override
  public List<TaglibPaletteDrawer> getAllCategories()
  {
    return new ArrayList<>(categories);
  }

  @Override
  public TaglibPaletteDrawer getTaglibPalletteDrawer(String uri)
  {
    for (TaglibPaletteDrawer drawer : categories)
    {
      if (drawer.getId() != null && drawer.getId().equals(uri))
      {
        return drawer;
      }
    }
    return null;
  }

  /** the drawer with the id, made (with the label) when there is none */
  public TaglibPaletteDrawer findOrCreateCategory(String id, String label)
  {
    TaglibPaletteDrawer drawer = getTaglibPalletteDrawer(id);
    if (drawer == null)
    {
      drawer = new TaglibPaletteDrawer(id, label);
      categories.add(drawer);
    }
    return drawer;
  }
}
