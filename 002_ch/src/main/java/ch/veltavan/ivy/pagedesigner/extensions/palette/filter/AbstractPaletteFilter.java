/*
 * Builds one palette drawer for a named group of tags. doFilter gets or creates the group's
 * category from the palette item manager, keyed by getCategoryID, and empties it. It then sets the
 * category's description, icons, visibility and closed initial state. Next it walks every taglib
 * drawer and adds each entry that canGroup accepts, calling customize on each one. Subclasses
 * supply getGroupName and may override getListComponentNameInGroup, canGroup, customize and
 * getDescription to choose and style the entries.
 */
package ch.veltavan.ivy.pagedesigner.extensions.palette.filter;

import ch.veltavan.ivy.pagedesigner.extensions.utils.IconUtils;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.gef.palette.PaletteDrawer;
import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jst.pagedesigner.PDPlugin;
import org.eclipse.jst.pagedesigner.editors.palette.impl.PaletteItemManager;
import org.eclipse.jst.pagedesigner.editors.palette.impl.TaglibPaletteDrawer;

public abstract class AbstractPaletteFilter
{
  private static final String PREFS_TAGLIBHIDE_PREFIX = "hidden_taglib:"; //$NON-NLS-1$

  private final PaletteItemManager fPaletteItemManager;
  private final IFile fFile;

  public AbstractPaletteFilter(PaletteItemManager paletteItemManager, IFile file) {
    fPaletteItemManager = paletteItemManager;
    fFile = file;
  }

  /**
   * Each iterator element must be a TaglibPaletteDrawer, or the cast throws; null elements are
   * skipped. The drawer's id is passed to canGroup as the namespace.
   */
  public PaletteDrawer doFilter(Iterator<?> tagLibrary)
  {
    PaletteDrawer group = getOrCreateCategory();
    setupCategory(group);

    while (tagLibrary.hasNext())
    {
      final TaglibPaletteDrawer drawer = (TaglibPaletteDrawer) tagLibrary.next();
      if (drawer != null)
      {
        List<? extends PaletteEntry> children = drawer.getChildren();

        for (final Object object : children)
        {
          final PaletteEntry entry = (PaletteEntry) object;
          String namespace = drawer.getId();
          if (canGroup(namespace, entry.getId()))
          {
            group.add(entry);
            customize(entry);
          }
        }
      }
    }

    return group;
  }

  protected void customize(PaletteEntry entry)
  {
    // do nothing by default
  }

  protected abstract String getGroupName();

  protected String getDescription()
  {
    return null;
  }

  protected String getCategoryID()
  {
    return getFile() + "ch.veltavan.ivy.pagedesigner.extensions" + getGroupName();
  }

  protected List<String> getListComponentNameInGroup(String namespace)
  {
    return null;
  }

  private void setupCategory(PaletteDrawer group)
  {
    group.setDescription(getDescription());
    group.setLargeIcon(
            IconUtils.getPaletteIcon("Basic", "CATEGORY.gif", IconUtils.ImageSize.Large)); //$NON-NLS-1$ //$NON-NLS-2$
    group.setSmallIcon(
            IconUtils.getPaletteIcon("Basic", "CATEGORY.gif", IconUtils.ImageSize.Small)); //$NON-NLS-1$ //$NON-NLS-2$
    group.setVisible(isVisible());
    group.setInitialState(PaletteDrawer.INITIAL_STATE_CLOSED);
  }

  private PaletteDrawer getOrCreateCategory()
  {
    // findOrCreateCategory may return a drawer that already holds entries from an earlier run.
    // Removing them first keeps repeated calls from adding duplicates.
    TaglibPaletteDrawer drawer = fPaletteItemManager.findOrCreateCategory(getCategoryID(), getGroupName());
    while (!drawer.getChildren().isEmpty())
    {
      drawer.remove(drawer.getChildren().get(0));
    }
    return drawer;
  }

  private boolean isVisible()
  {
    IPreferenceStore prefStore = PDPlugin.getDefault().getPreferenceStore();
    // The drawer is hidden when the preference "hidden_taglib:" plus the category ID is true. A
    // missing preference reads as false, which leaves the drawer visible.
    return !prefStore.getBoolean(PREFS_TAGLIBHIDE_PREFIX + getCategoryID());
  }

  /**
   * A null list accepts every tag in the namespace, and the base getListComponentNameInGroup
   * returns null. An empty list, as the subclasses return for unknown namespaces, rejects every
   * tag.
   */
  protected boolean canGroup(String nameSpace, String tagName)
  {
    if (getListComponentNameInGroup(nameSpace) == null)
    {
      return true;
    }
    return getListComponentNameInGroup(nameSpace).contains(tagName);
  }

  public PaletteItemManager getPaletteItemManager()
  {
    return fPaletteItemManager;
  }

  protected IFile getFile()
  {
    return fFile;
  }
}
