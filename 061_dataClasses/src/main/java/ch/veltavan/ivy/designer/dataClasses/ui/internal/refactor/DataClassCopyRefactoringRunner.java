/*
 * Copy runner for data classes. canCopy accepts a data class that is not a user dialog data class
 * when the selection holds exactly one resource. copy uses the first selected resource as the
 * destination hint, builds a DataClassCopyRefactoringProcessor and runs it through
 * RefactoringHelper titled Copy Data Class.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.internal.refactor;

import ch.veltavan.eclipse.util.EclipseSelectionUtil;
import ch.veltavan.ivy.designer.refactor.restricted.AbstractCopyRdmRefactoringRunner;
import ch.veltavan.ivy.designer.refactor.restricted.RefactoringHelper;
import ch.veltavan.ivy.dialog.configuration.restricted.UserDialogUtil;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModel;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchSite;

public class DataClassCopyRefactoringRunner extends AbstractCopyRdmRefactoringRunner
{

  protected void copy(IResourceDataModel rdm, ISelection selection, IWorkbenchSite workbenchSite)
          throws InterruptedException
  {
    // The selected resource is only a hint: the processor derives the namespace from it, or falls
    // back to the source namespace.
    IResource targetDestination = EclipseSelectionUtil.getFirstResource(selection);
    DataClassCopyRefactoringProcessor processor = new DataClassCopyRefactoringProcessor((IDataClass) rdm,
            targetDestination);
    RefactoringHelper.runCopyRefactoring(processor, workbenchSite.getShell(), "Copy Data Class");
  }

  protected boolean canCopy(IResourceDataModel rdm, ISelection selection)
  {
    if (rdm instanceof IDataClass && !UserDialogUtil.isUserDialogDataClass((IDataClass) rdm)
            && EclipseSelectionUtil.containsOneResource(selection))
    {
      return true;
    }
    return false;
  }
}
