/*
 * Starts the project delete refactoring from a workbench selection. canRefactor accepts only
 * DELETE operations on selections that, once converted to resources, hold nothing but projects.
 * runRefactoring collects the IProject entries and wraps them in the processor, a
 * DeleteRefactoring and the delete wizard, then opens the wizard. All configurations of the
 * designer application are stopped before the wizard opens and restarted in a finally block, so
 * they come back even when the wizard throws or is interrupted.
 */
package ch.veltavan.ivy.designer.project.ui.internal.refactor;

import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.application.restricted.IApplicationInternal;
import ch.veltavan.ivy.designer.refactor.restricted.IRefactoringRunner;
import ch.veltavan.ivy.designer.refactor.restricted.RefactoringOperation;
import ch.veltavan.ivy.designer.refactor.restricted.ResourceRefactoringUtil;
import ch.veltavan.ivy.designer.refactor.restricted.ui.wizard.DeleteRefactoringWizard;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ltk.core.refactoring.participants.DeleteRefactoring;
import org.eclipse.ltk.ui.refactoring.RefactoringWizardOpenOperation;
import org.eclipse.ui.IWorkbenchSite;

public class ProjectDeleteRefactoringRunner implements IRefactoringRunner
{
  @Override
  public void runRefactoring(RefactoringOperation op, ISelection selection, IWorkbenchSite workbenchSite) throws InterruptedException
  {
    Set<IProject> projects = new HashSet<>();
    // Entries are first converted to resources, then only IProject entries are kept; a selection
    // that is not structured leaves the set empty.
    selection = ResourceRefactoringUtil.convertSelectionEntriesToResources(selection);
    if (selection instanceof IStructuredSelection)
    {
      for (Object entry : ((IStructuredSelection) selection).toList())
      {
        if (entry instanceof IProject)
        {
          projects.add((IProject) entry);
        }
      }
    }

    ProjectDeleteRefactoringProcessor processor = new ProjectDeleteRefactoringProcessor(projects);
    DeleteRefactoring refactoring = new DeleteRefactoring(processor);
    DeleteRefactoringWizard wizard = new DeleteRefactoringWizard(refactoring);
    RefactoringWizardOpenOperation operation = new RefactoringWizardOpenOperation(wizard);

    // The cast to the internal interface gives access to stopping and starting all configurations.
    IApplicationInternal designerApp = (IApplicationInternal) IApplicationRepository.instance().designer().orElse(null);
    designerApp.stopAllConfigurations();

    try
    {
      // The modal wizard runs on the site's shell, and configurations restart only after it
      // returns.
      operation.run(workbenchSite.getShell(), "Delete Project(s)");
    }
    finally
    {
      designerApp.startAllConfigurations();
    }
  }

  @Override
  public boolean canRefactor(RefactoringOperation operation, ISelection selection)
  {
    // The selection is converted the same way as in runRefactoring, so both methods judge the same
    // resources.
    selection = ResourceRefactoringUtil.convertSelectionEntriesToResources(selection);
    if (operation == RefactoringOperation.DELETE
            && ResourceRefactoringUtil.containsOnlyProjects(selection))
    {
      return true;
    }
    return false;
  }
}
