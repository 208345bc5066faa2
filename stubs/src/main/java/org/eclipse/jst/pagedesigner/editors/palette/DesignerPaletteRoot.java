// Stand-in for the Eclipse web tools JSF page designer (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.pagedesigner.editors.palette;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.gef.palette.MarqueeToolEntry;
import org.eclipse.gef.palette.PaletteGroup;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.palette.SelectionToolEntry;
import org.eclipse.jst.jsf.core.internal.CompositeTagRegistryFactory;
import org.eclipse.jst.pagedesigner.editors.palette.impl.PaletteItemManager;
import org.eclipse.jst.pagedesigner.editors.palette.impl.TaglibPaletteDrawer;

/** The palette of a page: a group with the selection tools, then the drawers of its item manager. */
public class DesignerPaletteRoot extends PaletteRoot
{
  private final IFile file;
  private final PaletteItemManager paletteManager;

  public DesignerPaletteRoot(IFile file)
  {
    this.file = file;
    IProject project = file == null ? null : file.getProject();
    this.paletteManager = new PaletteItemManager(new CompositeTagRegistryFactory.TagRegistryIdentifier(project, null));
    PaletteGroup tools = new PaletteGroup("Tools");
    SelectionToolEntry selection = new SelectionToolEntry();
    tools.add(selection);
    tools.add(new MarqueeToolEntry());
    add(tools);
    setDefaultEntry(selection);
  }

  public IFile getFile()
  {
    return file;
  }

  public PaletteItemManager getPaletteManager()
  {
    return paletteManager;
  }

  /** takes out every entry after the tools group */
  public void removeItems()
  {
    while (getChildren().size() > 1)
    {
      remove(getChildren().get(getChildren().size() - 1));
    }
  }

  /** re-reads the drawers: adds the manager's categories that aren't shown yet */
  public void refresh()
  {
    for (TaglibPaletteDrawer drawer : paletteManager.getAllCategories())
    {
      if (!getChildren().contains(drawer))
      {
        add(drawer);
      }
    }
  }
}
