/*
 * Decides whether a selected case map can be copied and, if so, starts the copy refactoring with a
 * CaseMapCopyRefactoringProcessor under the "Copy Case Map" title.
 */
package ch.veltavan.ivy.designer.casemap.ui.refactor;

import ch.veltavan.eclipse.util.EclipseSelectionUtil;
import ch.veltavan.ivy.casemap.configuration.restricted.ICaseMap;
import ch.veltavan.ivy.designer.refactor.restricted.AbstractCopyRdmRefactoringRunner;
import ch.veltavan.ivy.designer.refactor.restricted.RefactoringHelper;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModel;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchSite;

public class CaseMapCopyRefactoringRunner
        extends AbstractCopyRdmRefactoringRunner
{
  @Override
  protected boolean canCopy(IResourceDataModel rdm, ISelection selection)
  {
    // The selection test is delegated to EclipseSelectionUtil.containsOneResource.
    if (rdm instanceof ICaseMap && EclipseSelectionUtil.containsOneResource(selection))
    {
      return true;
    }
    return false;
  }

  @Override
  protected void copy(IResourceDataModel rdm, ISelection selection, IWorkbenchSite workbenchSite)
          throws InterruptedException
  {
    // The first selected resource is only a destination hint, from which the processor derives the
    // default namespace.
    IResource targetDestination = EclipseSelectionUtil.getFirstResource(selection);

    CaseMapCopyRefactoringProcessor processor = new CaseMapCopyRefactoringProcessor((ICaseMap) rdm, targetDestination);
    RefactoringHelper.runCopyRefactoring(processor, workbenchSite.getShell(), "Copy Case Map");
  }

}
