/*
 * Opens the CMS tree view when the command runs and, if the workbench selection holds a resource,
 * selects that resource's project node in the view. The handler holds no state; each run reads the
 * active page afresh.
 */
package ch.veltavan.ivy.designer.cm.ui.project;

import ch.veltavan.eclipse.util.EclipseSelectionUtil;
import ch.veltavan.ivy.designer.cm.ui.views.cmstree.CmsTreeControl;
import ch.veltavan.ivy.designer.cm.ui.views.cmstree.CmsViewPart;
import ch.veltavan.ivy.eclipse.util.EclipseUiUtil;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler2;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

public class OpenCMS extends AbstractHandler implements IHandler2
{
  public static final String ID = "ch.veltavan.ivy.designer.cm.ui.editor.open";
  
  @Override
  public Object execute(ExecutionEvent event) throws ExecutionException
  {
    try
    {
      IWorkbenchPage page = EclipseUiUtil.getActiveWorkbenchPage();
      // Read before showView, because showing the view activates it and the page selection would
      // then come from the CMS view, not the part the user acted in.
      ISelection selection = page.getSelection();      
      CmsViewPart cmsViewPart = (CmsViewPart) page.showView("ch.veltavan.ivy.designer.cm.ui.views.cmstree.CmsTreeViewPart");
      select(cmsViewPart, selection);
    }
    catch(PartInitException ex)
    {
      // Failure to create the view is rethrown as the command framework's exception with the cause
      // kept.
      throw new ExecutionException("Failed to open CMS editor", ex);
    }
    return null;
  }

  private static void select(CmsViewPart cmsViewPart, ISelection selection)
  {
    // With no resource in the selection the view is only shown, and nothing in it is selected.
    IResource selected = EclipseSelectionUtil.getFirstResource(selection);
    if(selected != null)
    {      
      CmsTreeControl treeControl = cmsViewPart.getTreeControl();
      // The tree is addressed by project name, so any file or folder selects its whole project
      // node, e.g. a file in project "demo" selects node "demo".
      treeControl.selectProjectNode(selected.getProject().getName());
    }    
  }
}
