// Stand-in for the Eclipse web tools JSF page designer (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.pagedesigner.editors.palette;

import java.util.List;
import org.eclipse.jst.pagedesigner.editors.palette.impl.TaglibPaletteDrawer;

/** Holds the drawers (categories) of the palette of a page. */
public interface IPaletteItemManager
{
  List<TaglibPaletteDrawer> getAllCategories();

  /** the drawer of the tag library with the URI (id), or null */
  TaglibPaletteDrawer getTaglibPalletteDrawer(String uri);
}
