/*
 * Moves one process file to another project, keeping its project-relative folder. The moved
 * resources are only the process file, with no Java elements. The broken-reference search checks
 * references for each direction in which one project does not depend on the other, and also checks
 * the override definitions for the process.
 */
package ch.veltavan.ivy.designer.process.ui.internal.refactor;

import ch.veltavan.ivy.designer.refactor.restricted.AbstractRdmMoveRefactoringProcessor;
import ch.veltavan.ivy.designer.refactor.restricted.RefactorUtil;
import ch.veltavan.ivy.designer.refactor.restricted.ui.wizard.IBrokenReference;
import ch.veltavan.ivy.override.restricted.OverrideType;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.reference.base.IReference;
import ch.veltavan.ivy.reference.base.ReferenceFactory;
import ch.veltavan.util.IvyRuntimeException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jdt.core.IJavaElement;

public class ProcessMoveRefactoringProcessor extends AbstractRdmMoveRefactoringProcessor<IProcess>
{

  public ProcessMoveRefactoringProcessor(IProcess process)
  {
    // The base processor receives the process and its path.
    super(process, process.getPath());
  }

  @Override
  protected IResource[] getMovedResources()
  {
    // Only the process file itself moves.
    return new IResource[] { getResource() };
  }

  @Override
  protected IJavaElement[] getMovedJavaElements()
  {
    return new IJavaElement[0];
  }

  @Override
  public Set<IBrokenReference> searchBrokenReferences()
  {
    Set<IBrokenReference> warnings = new HashSet<IBrokenReference>();

    // handle references of generic resource
    try
    {
      IReference reference = ReferenceFactory.createReference(getResourceDataModel());
      List<IReference> excludes = new ArrayList<IReference>();
      // The process's own reference is excluded, so it is not reported as broken by itself.
      excludes.add(reference);
      // Each check runs only when the first project does not depend on the second. The boolean
      // argument tells the two directions apart: false for the first case and true for the second.
      if (!isDependentOn(getDestinationProject(), getSourceProject()))
      {
        processReferenceEntries(warnings, reference, false, getDestinationProject(), excludes);
      }
      if (!isDependentOn(getSourceProject(), getDestinationProject()))
      {
        processReferenceEntries(warnings, reference, true, getDestinationProject(), excludes);
      }
      // Process specific checks
      addBrokenOverrideDefinitions(warnings, 
              RefactorUtil.getBrokenOverrideDefinitions(getResourceDataModel().project(), 
                      getResourceDataModel().getPath(), OverrideType.PROCESS, 
                      getDestinationProject()));
    }
    catch (Exception e)
    {
      // Any failure in the search is rethrown unchecked.
      throw new IvyRuntimeException(e);
    }
    return warnings;
  }

  @Override
  protected IAdaptable getDestinationFolderOrJavaElement()
  {
    // The target folder mirrors the source folder: processes/a/b/Main.p.json moves into
    // processes/a/b of the destination project.
    return getDestinationProject().getFolder(getResource().getParent().getProjectRelativePath());
  }

}
