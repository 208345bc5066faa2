/*
 * Context action on a workspace resource that starts the engines of the resource's Ivy project
 * through the shared static start path, switching to the engine perspective.
 */
package ch.veltavan.ivy.designer.engine.ui.actions;

import ch.veltavan.ivy.project.IIvyProject;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class StartEngineForProjectAction implements IObjectActionDelegate
{
  /**
   * Set from the first selected resource. It keeps its previous value when the selection is not
   * structured or does not start with a resource. It is null when IIvyProject.of returns null, and
   * then run does nothing.
   */
  private IIvyProject project;
  
  @Override
  public void run(IAction action)
  {
    if (project != null)
    {
      AbstractStartEngineAction.startEngine(project, true);
    }
  }

  @Override
  public void selectionChanged(IAction action, ISelection selection)
  {
    if (selection instanceof StructuredSelection)
    {
      StructuredSelection structuredSelection = (StructuredSelection) selection;
      Object sel = structuredSelection.getFirstElement();
      if (sel instanceof IResource)
      {
        IResource resource = (IResource) sel;
        project = IIvyProject.of(resource.getProject());
      }
    }
  }

  @Override
  public void setActivePart(IAction action, IWorkbenchPart targetPart)
  {}

}
