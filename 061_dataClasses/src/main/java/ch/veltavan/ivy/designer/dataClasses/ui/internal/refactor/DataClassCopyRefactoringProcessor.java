/*
 * Plans the copy of one data class into a namespace, possibly in another project. The default
 * destination namespace comes from the selected target. checkDestination validates namespace,
 * name, project and name collision. createChange builds a composite: an optional folder creation,
 * then the file copy, a read-only reset and a rewrite of the qualified name inside the copy.
 * Folder, file and qualified name are all derived from the same destination namespace and name
 * getters, so they stay consistent: the folder is dataclasses plus the namespace with dots
 * replaced by slashes.
 */
package ch.veltavan.ivy.designer.dataClasses.ui.internal.refactor;

import ch.veltavan.checking.FormatCheckMessage;
import ch.veltavan.eclipse.util.EclipseUtil;
import ch.veltavan.eclipse.util.MonitorUtil;
import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.designer.refactor.restricted.AbstractRdmCopyRefactoringProcessor;
import ch.veltavan.ivy.designer.refactor.restricted.change.CreateFolderChange;
import ch.veltavan.ivy.designer.refactor.restricted.change.SetReadOnlyFlagChange;
import ch.veltavan.ivy.designer.refactor.restricted.change.UpdateDataclassNameChange;
import ch.veltavan.ivy.project.IvyProjectUtil;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.dataclass.IDataClassManager;
import ch.veltavan.ivy.scripting.dataclass.resource.DataClassFileExtensions;
import ch.veltavan.util.IvyRuntimeException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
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
import org.eclipse.ltk.core.refactoring.RefactoringStatus;

public class DataClassCopyRefactoringProcessor
    extends
    AbstractRdmCopyRefactoringProcessor<IDataClass, IFile>
{
  public DataClassCopyRefactoringProcessor(IDataClass dataClass, IResource targetDestination)
  {
    // The base receives the source's simple name, namespace and qualified name separately, plus
    // the target used as destination hint.
    super(dataClass, dataClass.getSimpleName(), dataClass.getNamespace(), //
            dataClass.getName(), targetDestination);
  }

  @Override
  protected String getDestinationFullyQualifiedName()
  {
    // Example: namespace a.b and name Foo give a.b.Foo.
    return getDestinationNamespace() + "." + getDestinationName();
  }

  @Override
  protected String getDefaultDestinationNamespace(IDataClass sourceDataClass, IResource targetDestinationHint)
  {
    String srcNamespace = sourceDataClass.getNamespace();

    IPath targetPath = targetDestinationHint.getProjectRelativePath();

    // Only a hint inside the project's top-level dataclasses folder can change the namespace. Any
    // other hint keeps the source namespace.
    if (targetPath.segmentCount() >= 1
            && "dataclasses".equals(targetDestinationHint.getProjectRelativePath().segment(0)))
    {
      IDataClass dataClass;
      try
      {
        dataClass = IDataClassManager.instance().getDataModelFor(targetDestinationHint);
      }
      catch (ResourceDataModelException ex)
      {
        throw new IvyRuntimeException(ex);
      }
      // A non-null model means the hint resolves to a data class, so the copy joins that class's
      // namespace.
      if (dataClass != null)
      {
        return dataClass.getNamespace();
      }
      // A folder at least one level below dataclasses maps to a namespace: dataclasses/a/b becomes
      // a.b. The dataclasses folder itself, or a file that is not a data class, falls through to
      // the source namespace.
      if (targetDestinationHint.getType() == IResource.FOLDER
        && targetDestinationHint.getProjectRelativePath().segmentCount() >= 2)
      {
        return targetDestinationHint.getProjectRelativePath().removeFirstSegments(1).toString().replace('/', '.');
      }
    }
    return srcNamespace;
  }

  @Override
  protected RefactoringStatus checkDestination()
  {
    RefactoringStatus status = super.checkDestination();
    // Namespace and name errors are merged rather than returned early, so both can be reported
    // together.
    FormatCheckMessage validationMessage = CommonFormats.DATACLASS_NAMESPACE.getValidationMessage(getDestinationNamespace());
    if (validationMessage.isError())
    {
      status.merge(RefactoringStatus.createErrorStatus("Data class namespace is invalid. " + validationMessage));
    }
    validationMessage = CommonFormats.DATACLASS_NAME.getValidationMessage(getDestinationName());
    if (validationMessage.isError())
    {
      status.merge(RefactoringStatus.createErrorStatus("Data class name is invalid. " + validationMessage));
    }

    IProject project = getDestinationEclipseProject();
    // The ivy-project and collision checks run only for an accessible project. Otherwise a single
    // error names the project.
    if (project.isAccessible())
    {
      if (!IvyProjectUtil.isValidIvyProject(project))
      {
        status.merge(RefactoringStatus.createErrorStatus("Destination project is not a valid ivy project"));
        // Returns early, so no collision check runs for a project that is not a valid ivy project.
        return status;
      }

      // A collision means a file with the destination name already exists in the destination
      // namespace folder.
      if (getDestinationResource().exists())
      {
        String destination = getDestinationFullyQualifiedName();
        status.merge(RefactoringStatus.createErrorStatus("A data class '" + destination
                + "' already exists in the selected project."));
      }
    }
    else
    {
      status.merge(RefactoringStatus.createErrorStatus("Destination project '" + getDestinationProjectName()
              + "' does not exist or is closed."));
    }
    return status;
  }

  @Override
  public Change createChange(IProgressMonitor pm) throws CoreException, OperationCanceledException
  {
    pm = EclipseUtil.ensureProgressMonitor(pm);
    // Two work units, one per sub-step. The folder change is added before the copy, because the
    // copy targets that folder.
    pm.beginTask("Creating data class changes", 2);
    try
    {
      CompositeChange change = new CompositeChange("Data class Copy");
      addFolderChange(change, MonitorUtil.newSub(pm, 1));
      addDataClassChange(change, MonitorUtil.newSub(pm, 1));
      return change;
    }
    finally
    {
      pm.done();
    }
  }

  private void addFolderChange(CompositeChange change, IProgressMonitor pm)
  {
    pm.beginTask("Create new folder change", 1);
    try
    {
      IFolder folder = getDestinationFolder();
      // No folder change is added when the destination folder already exists.
      if (!folder.exists())
      {
        change.add(new CreateFolderChange(folder));
      }
    }
    finally
    {
      pm.done();
    }
  }

  @Override
  protected IFolder getDestinationFolder()
  {
    // Example: namespace a.b yields folder dataclasses/a/b in the destination project.
    return getDestinationEclipseProject().getFolder(new Path("dataclasses")
            .append(getDestinationNamespace().replace('.', '/')));
  }

  @Override
  protected IFile getDestinationResource()
  {
    return getDestinationFolder().getFile(getDestinationResourceName());
  }

  private void addDataClassChange(CompositeChange change, IProgressMonitor pm)
  {
    pm.beginTask("Create data class change", 2);
    try
    {
      CompositeChange dataClassChange = new CompositeChange("Copy and change data class");
      // The cast assumes a data class is backed by a file.
      IFile source = (IFile) getSourceResourceDataModel().getResource();
      IFolder destinationFolder = getDestinationFolder();
      IFile destination = destinationFolder.getFile(getDestinationResourceName());
      // The static query supplies the destination file name without asking, so copying Foo as Bar
      // writes Bar plus the extension directly.
      INewNameQuery nameQuery = new NewNameQueries().createStaticQuery(destination.getName());
      dataClassChange.add(new CopyResourceChange(source, destinationFolder, nameQuery));
      // The copy is made writable before the content change that edits it is added.
      if (source.isReadOnly())
      {
        dataClassChange.add(new SetReadOnlyFlagChange(destination, false));
      }
      // Replaces the source qualified name with the destination one inside the copied file, for
      // example a.Foo to b.Bar.
      UpdateDataclassNameChange contentChange = new UpdateDataclassNameChange(destination,
              getSourceFullyQualifiedName(), getDestinationFullyQualifiedName(), false);
      dataClassChange.add(contentChange);
      change.add(dataClassChange);
    }
    finally
    {
      pm.done();
    }
  }

  private String getDestinationResourceName()
  {
    // Appends the data class file extension to the destination simple name.
    return DataClassFileExtensions.addDataClassFileExtension(getDestinationName());
  }

}
