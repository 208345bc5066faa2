/*
 * Base for case map refactoring runners: it accepts only case map resources and passes the
 * workbench site's shell to a subclass hook that runs the actual refactoring.
 */
package ch.veltavan.ivy.designer.casemap.ui.refactor;

import ch.veltavan.ivy.casemap.configuration.restricted.ICaseMap;
import ch.veltavan.ivy.designer.refactor.restricted.AbstractRdmRefactoringRunner;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModel;

import java.util.List;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchSite;

public abstract class AbstractCaseMapRefactoringRunner
        extends AbstractRdmRefactoringRunner<ICaseMap>
{

  @Override
  protected final boolean canRefactor(IResourceDataModel rdm)
  {
    return rdm instanceof ICaseMap;
  }

  /**
   * Unwraps the site to its shell, so subclasses only deal with a Shell.
   */
  @Override
  protected final void runRefactoring(List<ICaseMap> caseMaps, IWorkbenchSite workbenchShell) throws InterruptedException
  {
    runRefactoring(caseMaps, workbenchShell.getShell());
  }

  protected abstract void runRefactoring(List<ICaseMap> caseMaps, Shell shell) throws InterruptedException;

}
