/*
 * Plans the copy of one case map file into the processes folder of a destination project, under a
 * namespace and name that are chosen later. The default namespace comes from where the user
 * dropped the file. createChange then builds an ordered composite change: it creates the namespace
 * folder if it is missing, copies the .icm file, clears the copy's read-only flag when needed and
 * gives the copy a new model UUID.
 */
package ch.veltavan.ivy.designer.casemap.ui.refactor;

import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.casemap.configuration.restricted.ICaseMap;
import ch.veltavan.ivy.casemap.configuration.restricted.ICaseMapRdmManager;
import ch.veltavan.ivy.casemap.configuration.restricted.model.CaseMapModel;
import ch.veltavan.ivy.designer.refactor.restricted.AbstractRdmCopyRefactoringProcessor;
import ch.veltavan.ivy.designer.refactor.restricted.change.CreateFolderChange;
import ch.veltavan.ivy.designer.refactor.restricted.change.GuidUpdateChange;
import ch.veltavan.ivy.designer.refactor.restricted.change.SetReadOnlyFlagChange;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.util.IvyRuntimeException;

import java.util.Optional;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.internal.corext.refactoring.changes.CopyResourceChange;
import org.eclipse.jdt.internal.corext.refactoring.reorg.INewNameQuery;
import org.eclipse.jdt.internal.ui.refactoring.reorg.NewNameQueries;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;

public class CaseMapCopyRefactoringProcessor
        extends AbstractRdmCopyRefactoringProcessor<ICaseMap, IFile>
{

  /**
   * Source name, namespace and fully qualified name all come from the source case map's filename.
   */
  public CaseMapCopyRefactoringProcessor(ICaseMap sourceCaseMap, IResource targetDestination)
  {
    super(sourceCaseMap,
            sourceCaseMap.getFilename().getSimpleName(),
            sourceCaseMap.getFilename().getNamespace(),
            sourceCaseMap.getFilename().getFullyQualifiedName(),
            targetDestination);
  }

  /**
   * Joins the destination namespace and name with a dot, for example namespace "sales" and name
   * "Claim" give "sales.Claim".
   */
  @Override
  protected String getDestinationFullyQualifiedName()
  {
    return getDestinationNamespace() + "." + getDestinationName();
  }

  /**
   * The hint only counts when its project-relative path starts with "processes". A case map file
   * there gives its own namespace. A folder at least two segments deep gives the path after
   * "processes", so processes/sales/orders yields "sales/orders". Every other case, including the
   * bare processes folder and a file that is not a case map, falls back to the source namespace.
   */
  @Override
  protected String getDefaultDestinationNamespace(ICaseMap sourceCaseMap, IResource targetDestinationHint)
  {
    String sourceNamespace = sourceCaseMap.getFilename().getNamespace();

    IPath targetPath = targetDestinationHint.getProjectRelativePath();
    if (targetPath.segmentCount() >= 1
            && "processes".equals(targetDestinationHint.getProjectRelativePath().segment(0)))
    {
      if (targetDestinationHint.getType() == IResource.FILE)
      {
        try
        {
          var caseMap = ICaseMapRdmManager.instance().getDataModelFor(targetDestinationHint);
          if (caseMap != null)
          {
            return caseMap.getFilename().getNamespace();
          }
        }
        catch (ResourceDataModelException ex)
        {
          // A failure to load the hinted file is rethrown unchecked.
          throw new IvyRuntimeException(ex);
        }
      }
      if (targetDestinationHint.getType() == IResource.FOLDER && targetDestinationHint.getProjectRelativePath().segmentCount() >= 2)
      {
        return targetDestinationHint.getProjectRelativePath().removeFirstSegments(1).toString();
      }
    }
    return sourceNamespace;
  }

  @Override
  protected IFolder getDestinationFolder()
  {
    // Case map files live under processes/<namespace> inside the destination project.
    IPath destinationRootPath = new Path("processes");
    IPath destinationPath = destinationRootPath.append(getDestinationNamespace());
    return getDestinationEclipseProject().getFolder(destinationPath);
  }

  @Override
  protected IFile getDestinationResource()
  {
    return getDestinationFolder().getFile(getDestinationName() + ".icm");
  }

  @Override
  public Change createChange(IProgressMonitor pm) throws OperationCanceledException, CoreException
  {
    pm = EclipseUtil.ensureProgressMonitor(pm);
    // Two work units, one for each sub-builder below.
    pm.beginTask("Creating case map changes", 2);
    try
    {
      var changes = new CompositeChange("Case Map Copy");

      // The folder change is added before the copy, and a CompositeChange runs its children in
      // order, so the target folder exists when the file is copied.
      var folderChange = buildFolderChange(MonitorUtil.newSub(pm, 1));
      folderChange.ifPresent(c -> changes.add(c));

      Change caseMapChange = buildCaseMapChange(MonitorUtil.newSub(pm, 1));
      changes.add(caseMapChange);

      return changes;
    }
    finally
    {
      pm.done();
    }
  }

  /**
   * Returns empty when the namespace folder already exists, so only a missing folder is created.
   */
  private Optional<Change> buildFolderChange(IProgressMonitor pm)
  {
    pm.beginTask("Create new folder change", 1);
    try
    {
      IFolder folder = getDestinationEclipseProject().getFolder(new Path("processes").append(getDestinationNamespace()));
      if (folder.exists())
      {
        return Optional.empty();
      }
      else
      {
        return Optional.of(new CreateFolderChange(folder));
      }
    }
    finally
    {
      pm.done();
    }
  }

  /**
   * Queues the copy, then clears the read-only flag on the copy, but only when the source file is
   * read-only, then adds the UUID update. The destination folder and file are computed here with
   * the same paths as getDestinationFolder and getDestinationResource.
   */
  private Change buildCaseMapChange(IProgressMonitor monitor)
  {
    monitor.beginTask("Create case map change", 1);
    try
    {
      var changes = new CompositeChange("Copy and change case map");
      IFile source = (IFile) getSourceResourceDataModel().getResource();
      IFolder destinationFolder = getDestinationEclipseProject().getFolder(new Path("processes").append(getDestinationNamespace()));
      IFile destination = destinationFolder.getFile(getDestinationName() + ".icm");
      changes.add(buildCopyResourceChange(destination, destinationFolder, source));
      if (source.isReadOnly())
      {
        changes.add(new SetReadOnlyFlagChange(destination, false));
      }
      changes.add(buildGuidUpdateChange(source, destination));
      return changes;
    }
    finally
    {
      monitor.done();
    }
  }

  /**
   * Reads the source model's UUID and pairs it with a freshly generated one, so the copy gets a
   * UUID different from its source. A model that cannot be loaded ends the change building with an
   * IllegalStateException.
   */
  private static Change buildGuidUpdateChange(IFile source, IFile destination)
  {
    try
    {
      var caseMap = ICaseMapRdmManager.instance().getDataModelFor(source);
      return new GuidUpdateChange(source, destination, caseMap.getModel().getUuid().toString(), CaseMapModel.generateNewUUID().toString());
    }
    catch (ResourceDataModelException ex)
    {
      throw new IllegalStateException("Could not load resource model from source", ex);
    }
  }

  private static Change buildCopyResourceChange(IFile destination, IFolder destinationFolder, IFile source)
  {
    // A static name query fixes the copied file's name to the destination name instead of asking
    // the user.
    INewNameQuery nameQuery = new NewNameQueries().createStaticQuery(destination.getName());
    return new CopyResourceChange(source, destinationFolder, nameQuery);
  }

}
