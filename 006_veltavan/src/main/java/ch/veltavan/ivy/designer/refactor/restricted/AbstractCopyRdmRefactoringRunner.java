package ch.veltavan.ivy.designer.refactor.restricted;

import ch.veltavan.ivy.resource.datamodel.IResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProviderManager;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchSite;

/**
 * Runs a Ivy copy process initiated by copy/paste. The Ivy resource governed by
 * the copied {@link IResourceDataModel IDataModel} is copied to the current selection.
 */
public abstract class AbstractCopyRdmRefactoringRunner implements IRefactoringRunner
{
  @Override
  public void runRefactoring(RefactoringOperation operation, ISelection selection, IWorkbenchSite workbenchSite)
      throws InterruptedException
  {
    if (operation != RefactoringOperation.COPY)
    {
      // Unlike canRefactor, which just answers false, a non-copy operation here is a caller error
      // and throws.
      throw new IllegalArgumentException("Only supports copy operation");
    }
    // Does nothing unless the clipboard holds exactly one resource backed by a resource data
    // model.
    IResourceDataModel rdm = getResourceDataModelFromClipboard(workbenchSite.getShell().getDisplay());
    if (rdm != null)
    {
      // Subclasses receive the selection as resources, not as the original viewer entries.
      selection = ResourceRefactoringUtil.convertSelectionEntriesToResources(selection);
      copy(rdm, selection, workbenchSite);
    }
  }

  /**
   * Runs the copy process
   *
   * @throws InterruptedException if the copy operation has been canceled by the user.
   */
  protected abstract void copy(IResourceDataModel rdm, ISelection selection, IWorkbenchSite workbenchSite)
          throws InterruptedException;


  @Override
  public boolean canRefactor(RefactoringOperation operation, ISelection selection)
  {
    if (operation != RefactoringOperation.COPY)
    {
      return false;
    }

    // Display.getCurrent() is null on a non-UI thread, so this check reads the clipboard of the
    // calling UI thread.
    IResourceDataModel rdm = getResourceDataModelFromClipboard(Display.getCurrent());

    if (rdm != null)
    {
      return canCopy(rdm, selection);
    }
    return false;
  }

  /**
   * @param rdm the copied {@link IResourceDataModel}
   * @param selection the current selection
   * @return True, if the selection supports copy and paste
   */
  protected abstract boolean canCopy(IResourceDataModel rdm, ISelection selection);

  /**
   * Returns null for zero or several clipboard resources, or one with no data model.
   */
  private IResourceDataModel getResourceDataModelFromClipboard(Display display)
  {
    IResource[] resources = ResourceRefactoringUtil.getResourcesFromClipboard(display);
    if (resources.length == 1)
    {
      try
      {
        return IResourceDataModelProviderManager.instance().getResourceDataModel(resources[0]);
      }
      catch (ResourceDataModelException ex)
      {
        // not backed by a resource data model
        return null;
      }
    }
    return null;
  }

}
