/*
 * Finds the Ivy project the user is working in from the active workbench page. getActiveResource
 * takes a resource from the active part. For an editor, that is its input adapted to IResource.
 * For a view, it tries the first selected element, then the view itself, then the active editor's
 * input. getActiveProject wraps that resource's project, or returns null when no resource is
 * found.
 */
package ch.veltavan.ivy.designer;

import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.log.Logger;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.ViewPart;

public final class DesignerUtil
{
  public static final Logger LOGGER = Logger.getPackageLogger(DesignerUtil.class);
  
  private DesignerUtil()
  {
  }
  
  private static IResource getActiveResource()
  {
    IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    // Without an active page, no part is consulted and null is returned.
    if (activePage != null)
    {
      IWorkbenchPart activePart = activePage.getActivePart();
      // Parts that are neither editors nor views fall through to null.
      if (activePart instanceof EditorPart)
      {
        return ((EditorPart)activePart).getEditorInput().getAdapter(IResource.class);
      }
      else if (activePart instanceof ViewPart)
      {
        ViewPart view = (ViewPart)activePart;
        IResource resource = null;
        
        ISelectionProvider selectionProvider = view.getSite().getSelectionProvider();
        if (selectionProvider != null)
        {
          if (selectionProvider.getSelection() instanceof IStructuredSelection)
          {
            ISelection selection = selectionProvider.getSelection();
            if (selection instanceof IStructuredSelection)
            {
              IStructuredSelection structuredSelection = (IStructuredSelection)selection;
              Object selectedElement = structuredSelection.getFirstElement();
              // IResource itself extends IAdaptable, so a directly selected resource also resolves
              // through this adapter call.
              if (selectedElement instanceof IAdaptable)
              {
                resource = ((IAdaptable)selectedElement).getAdapter(IResource.class);
              }
            }
          }
        }
        // The fallbacks run in order: the view adapted to IResource, then the active editor's
        // input. A view with no usable selection can therefore still yield the file being edited.
        if (resource == null)
        {
          resource = view.getAdapter(IResource.class);
        }
        if (resource == null)
        {
          IEditorPart editor = activePage.getActiveEditor();
          if (editor != null)
          {
            return editor.getEditorInput().getAdapter(IResource.class);
          }
        }
        return resource;
      }
    }    
    return null;
  }

  /**
   * Returns the selected owner in the ui package explorer or the active editor file or in the selected navigator
   * @return null if there is no active selection
   */
  public static IIvyProject getActiveProject()
  {
    IResource resource = getActiveResource();
    if (resource == null)
    {
      return null;
    }
    // Any resource, whether file or folder, is mapped to its enclosing project before wrapping.
    return IIvyProject.of(resource.getProject());
  }
}
