// Stand-in for the Eclipse web tools JSF page designer (outside code that Maven Central does not serve); written from the callers in this tree.
package org.eclipse.jst.pagedesigner.editors.palette;

import org.eclipse.gef.EditDomain;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.ui.palette.PaletteViewerProvider;
import org.eclipse.gef.ui.views.palette.PaletteViewerPage;
import org.eclipse.ui.IEditorInput;

/** Makes the palette of the page designer: its root, viewer provider and view page. */
public interface IPaletteFactory
{
  PaletteRoot createPaletteRoot(IEditorInput editorInput);

  PaletteViewerProvider createPaletteViewerProvider(EditDomain domain);

  PaletteViewerPage createPaletteViewerPage(PaletteViewerProvider provider);
}
