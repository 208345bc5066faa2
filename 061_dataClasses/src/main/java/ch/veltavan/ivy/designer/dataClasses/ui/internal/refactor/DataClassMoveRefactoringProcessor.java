/*
 * Moves one data class to another project and reports what the move would break. The base
 * processor performs the move. This subclass supplies the single moved file and a destination
 * folder that mirrors the source's project-relative folder, so the namespace is unchanged.
 * searchBrokenReferences checks references in each direction that project dependencies do not
 * cover. It then adds process files mentioning the qualified name, searched in the projects the
 * base computes as blind between source and destination. Data model failures during precondition
 * checks are logged and returned as a fatal status.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.internal.refactor;

import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.designer.refactor.restricted.AbstractRdmMoveRefactoringProcessor;
import ch.veltavan.ivy.designer.refactor.restricted.RefactorUtil;
import ch.veltavan.ivy.designer.refactor.restricted.ui.wizard.IBrokenReference;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.reference.base.IReference;
import ch.veltavan.ivy.reference.base.ReferenceFactory;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.log.Logger;
import ch.veltavan.util.IvyRuntimeException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;

public class DataClassMoveRefactoringProcessor extends AbstractRdmMoveRefactoringProcessor<IDataClass>
{
  private static final Logger LOGGER = Logger.getPackageLogger(DataClassMoveRefactoringProcessor.class);

  public DataClassMoveRefactoringProcessor(final IDataClass rdmToMove)
  {
    // The qualified name serves as the base's identifier.
    super(rdmToMove, rdmToMove.getName());
  }

  @Override
  public Set<IBrokenReference> searchBrokenReferences()
  {
    HashSet<IBrokenReference> warnings = new HashSet<>();
    try
    {
      IReference reference = ReferenceFactory.createReference(getResourceDataModel());
      List<IReference> excludes = new ArrayList<>();
      // The class's own reference goes into the exclude list passed to both checks.
      excludes.add(reference);
      // Each direction is checked only when the dependency does not exist: destination not
      // depending on source uses false, source not depending on destination uses true. Depending
      // on the project graph, both, one or neither check runs.
      if (!isDependentOn(getDestinationProject(), getSourceProject()))
      {
        processReferenceEntries(warnings, reference, false, getDestinationProject(), excludes);
      }
      if (!isDependentOn(getSourceProject(), getDestinationProject()))
      {
        processReferenceEntries(warnings, reference, true, getDestinationProject(), excludes);
      }

      // Process files are appended to the same set with the verb moved.
      BrokenReferenceConverter.convertToBrokenProcessReferences(warnings, getBrokenProcessFiles(), "moved");
    }
    catch (Exception ex)
    {
      // Any failure, checked or unchecked, is rethrown unchecked, so a partly filled set is never
      // returned.
      throw new IvyRuntimeException(ex);
    }
    return warnings;
  }

  private List<IFile> getBrokenProcessFiles()
  {
    Pattern matcherPattern = UpdateDataClassReferenceInFileChange.createMatcherPattern(getSourceFullyQualifiedName());
    // The search covers only the blind projects computed from source and destination, scanning
    // *.p.json files for the source qualified name.
    Set<IIvyProject> blindProjects = computeBlindProjects(IIvyProject.of(getSourceProject()),
            IIvyProject.of(getDestinationProject()));
    return RefactorUtil.searchReferences(blindProjects, matcherPattern.toString(), "*.p.json", true);
  }

  @Override
  protected IResource[] getMovedResources()
  {
    // Only the data class file moves; no Java elements are moved.
    return new IResource[] {getResource()};
  }

  @Override
  protected IJavaElement[] getMovedJavaElements()
  {
    return new IJavaElement[0];
  }

  @Override
  protected IAdaptable getDestinationFolderOrJavaElement()
  {
    // Dropping the last segment keeps the parent path, so a file in dataclasses/a/b lands in
    // dataclasses/a/b of the destination project.
    IPath path = getResource().getProjectRelativePath().removeLastSegments(1);
    return getDestinationProject().getFolder(path);
  }

  @Override
  public RefactoringStatus checkInitialConditions(IProgressMonitor pm) throws CoreException,
          OperationCanceledException
  {
    RefactoringStatus status = new RefactoringStatus();
    // Two units are begun and one goes to the base check. A data model failure is logged and
    // returned as a fatal status.
    pm = MonitorUtil.begin(pm, "Check initial conditions", 2);
    try
    {
      status.merge(super.checkInitialConditions(MonitorUtil.newSub(pm, 1)));
    }
    catch (ResourceDataModelException ex)
    {
      LOGGER.error("Error while checking initial conditions of data class move refactoring", ex);
      status.merge(RefactoringStatus.createFatalErrorStatus(
              "Error while checking initial conditions of data class move refactoring:" + ex.getMessage()));
      return status;
    }
    finally
    {
      pm.done();
    }

    return status;
  }

}
