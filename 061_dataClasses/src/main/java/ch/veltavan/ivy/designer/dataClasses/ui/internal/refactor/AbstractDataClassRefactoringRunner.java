/*
 * Base for data class refactoring runners. The workbench-site overload of runRefactoring only
 * takes the site's shell and forwards to the abstract shell overload that subclasses implement.
 * canRefactor admits a model only if it is a data class that is not a user dialog resource.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.internal.refactor;

import ch.veltavan.ivy.designer.refactor.restricted.AbstractRdmRefactoringRunner;
import ch.veltavan.ivy.dialog.configuration.restricted.UserDialogUtil;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModel;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;

import java.util.List;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchSite;

public abstract class AbstractDataClassRefactoringRunner  extends AbstractRdmRefactoringRunner<IDataClass>
{

  protected final void runRefactoring(List<IDataClass> dataClasses, IWorkbenchSite workbenchShell)
          throws InterruptedException
  {
    runRefactoring(dataClasses, workbenchShell.getShell());
  }

  protected abstract void runRefactoring(List<IDataClass> dataClasses, Shell parentShell) throws InterruptedException;

  /**
   * Returns false both for non-data-class models and for resources that UserDialogUtil reports as
   * user dialog resources.
   */
  protected final boolean canRefactor(IResourceDataModel rdm)
  {
    if (rdm instanceof IDataClass && !UserDialogUtil.isUserDialogResource(rdm.getResource()))
    {
      return true;
    }
    return false;
  }

}
