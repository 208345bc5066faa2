// Stand-in for the Eclipse web tools JSF page designer (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.pagedesigner.editors.palette;

import org.eclipse.core.resources.IFile;
import org.eclipse.gef.palette.PaletteRoot;

/** Makes the palette of a page. */
public class DesignerPaletteRootFactory
{
  public static PaletteRoot createPaletteRoot(IFile file)
  {
    DesignerPaletteRoot root = new DesignerPaletteRoot(file);
    root.refresh();
    return root;
  }
}
