/*
 * Abstract action that opens an editor input in the m2e Maven POM editor; subclasses supply the
 * input through getEditorInput. run opens it on the active workbench page and reports open
 * failures through the status manager. LibraryEditor reuses the static helper when its data model
 * cannot be loaded.
 */
package ch.veltavan.ivy.designer.library.ui.editor;

import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ResourceLocator;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.statushandlers.StatusManager;

public abstract class OpenPomEditorAction extends Action
{
  public OpenPomEditorAction()
  {
    setToolTipText("Open in Maven POM Editor");
    // The image is set only if the m2e editor bundle provides this icon; otherwise the action has
    // no image.
    ResourceLocator.imageDescriptorFromBundle("org.eclipse.m2e.editor", "icons/editor-pom.gif")
      .ifPresent(this::setImageDescriptor);
  }
  
  @Override
  public void run()
  {
    try
    {
      IWorkbenchPage page = EclipseUiUtil.getActiveWorkbenchPage();
      OpenPomEditorAction.openMavenPomEditor(page, OpenPomEditorAction.this.getEditorInput());        
    }
    catch (PartInitException ex)
    {
      // The failure is logged and shown to the user instead of propagating out of run.
      StatusManager.getManager().handle(ex.getStatus(), StatusManager.LOG | StatusManager.SHOW);
    }
  }
  
  static void openMavenPomEditor(IWorkbenchPage page, IEditorInput input) throws PartInitException
  {
    // Matching by both editor id and input lets the page reuse an already open POM editor for the
    // same input.
    int MATCH_BOTH = IWorkbenchPage.MATCH_ID | IWorkbenchPage.MATCH_INPUT;
    page.openEditor(input, "org.eclipse.m2e.editor.MavenPomEditor", true, MATCH_BOTH);
  }
  
  public abstract IEditorInput getEditorInput();
}
