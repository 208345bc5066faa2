/*
 * Move processor for a single case map: it moves only the case map's own resource, puts it in the
 * same project-relative folder of the destination project and reports no broken references.
 */
package ch.veltavan.ivy.designer.casemap.ui.refactor;

import ch.veltavan.ivy.casemap.configuration.restricted.ICaseMap;
import ch.veltavan.ivy.designer.refactor.restricted.AbstractRdmMoveRefactoringProcessor;
import ch.veltavan.ivy.designer.refactor.restricted.ui.wizard.IBrokenReference;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IJavaElement;

public class CaseMapMoveRefactoringProcessor
        extends AbstractRdmMoveRefactoringProcessor<ICaseMap>
{

  public CaseMapMoveRefactoringProcessor(ICaseMap caseMapToMove)
  {
    super(caseMapToMove,
            caseMapToMove.getFilename().getFullyQualifiedName());
  }

  @Override
  protected IJavaElement[] getMovedJavaElements()
  {
    // we do not move java elements as part of case map
    return new IJavaElement[0];
  }

  @Override
  protected IResource[] getMovedResources()
  {
    return new IResource[]
    {
      getResource()
    };
  }

  @Override
  protected IAdaptable getDestinationFolderOrJavaElement()
  {
    // Drops the file name to keep the current folder path, so processes/sales/Claim.icm maps to
    // processes/sales inside the destination project.
    IPath path = getResource().getProjectRelativePath().removeLastSegments(1);
    return getDestinationProject().getFolder(path);
  }

  @Override
  public Set<IBrokenReference> searchBrokenReferences()
  {
    // A new empty set each time: no references are searched.
    return new HashSet<>();
  }
}
