/*
 * Supplies the page designer with its palette. createPaletteRoot builds a root for the file behind
 * the editor input and keeps it, and createPaletteViewerPage later installs that kept root into
 * the provider's edit domain. The two calls therefore depend on order: before createPaletteRoot
 * runs the field is still null, and each new call replaces the root that the page will use.
 */
package ch.veltavan.ivy.pagedesigner.extensions.palette;

import org.eclipse.core.resources.IFile;
import org.eclipse.gef.EditDomain;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.ui.palette.PaletteViewerProvider;
import org.eclipse.gef.ui.views.palette.PaletteViewerPage;
import org.eclipse.jst.pagedesigner.editors.palette.DesignerPaletteViewerProvider;
import org.eclipse.jst.pagedesigner.editors.palette.IPaletteFactory;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;

/**
 * creates the palette root for the file of the edited input.
 */
@SuppressWarnings("restriction")
public class TidyPaletteFactory implements IPaletteFactory
{
  private PaletteRoot fPaletteRoot;

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jst.pagedesigner.editors.palette.IPaletteFactory#createPaletteRoot(org.eclipse.ui.IEditorInput)
   */
  @Override
  public PaletteRoot createPaletteRoot(IEditorInput editorInput)
  {
    // A non-file input gives a null file, which is passed on unchanged to the root.
    fPaletteRoot = PaletteRootFactory.createPaletteRoot(getCurrentFile(editorInput));
    return fPaletteRoot;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jst.pagedesigner.editors.palette.IPaletteFactory#createPaletteViewerPage(org.eclipse.gef.ui.palette.PaletteViewerProvider)
   */
  @Override
  public PaletteViewerPage createPaletteViewerPage(PaletteViewerProvider provider)
  {
    // Uses whichever root the latest createPaletteRoot call produced.
    provider.getEditDomain().setPaletteRoot(fPaletteRoot);
    return new PaletteViewerPage(provider);
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jst.pagedesigner.editors.palette.IPaletteFactory#createPaletteViewerProvider(org.eclipse.gef.EditDomain)
   */
  @Override
  public PaletteViewerProvider createPaletteViewerProvider(EditDomain domain)
  {
    return new DesignerPaletteViewerProvider(domain);
  }
  
  private IFile getCurrentFile(IEditorInput input)
  {
    // Stays null for any input that is not file based.
    IFile inputFile = null;
    if (input instanceof IFileEditorInput)
    {
      inputFile = ((IFileEditorInput) input).getFile();
    }
    return inputFile;
  }
}
