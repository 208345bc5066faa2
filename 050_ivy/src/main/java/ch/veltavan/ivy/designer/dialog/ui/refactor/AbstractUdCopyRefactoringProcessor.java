/*
 * Copies a project user dialog to a destination folder as a refactoring. The destination folder is
 * built inside the destination project from the technology folder (the first segment of the source
 * dialog's storage path), the namespace as a path, and the dialog name. checkDestination validates
 * the namespace, the name, the project state and clashes with existing folders or dialogs.
 * Subclasses assemble the copy from three change builders: a package or folder creation, a copied
 * and renamed data class, and a copied process whose identifier and data class references are
 * rewritten.
 */
package ch.veltavan.ivy.designer.dialog.ui.refactor;

import ch.veltavan.checking.FormatCheckMessage;
import ch.veltavan.ivy.checking.CommonFormats;
import ch.veltavan.ivy.designer.process.ui.restricted.refactor.ProcessUpdateChange;
import ch.veltavan.ivy.designer.refactor.restricted.AbstractRdmCopyRefactoringProcessor;
import ch.veltavan.ivy.designer.refactor.restricted.change.SetReadOnlyFlagChange;
import ch.veltavan.ivy.designer.refactor.restricted.change.UpdateDataclassNameChange;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialog;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.dialog.configuration.UserDialogNameUtil;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectNavigationUtil;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.util.IvyRuntimeException;

import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.lang3.Strings;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.internal.corext.refactoring.changes.CopyResourceChange;
import org.eclipse.jdt.internal.corext.refactoring.changes.CreatePackageChange;
import org.eclipse.jdt.internal.corext.refactoring.reorg.INewNameQuery;
import org.eclipse.jdt.internal.ui.refactoring.reorg.NewNameQueries;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;

public abstract class AbstractUdCopyRefactoringProcessor<T extends IProjectUserDialog> extends AbstractRdmCopyRefactoringProcessor<T, IFolder>
{
  public AbstractUdCopyRefactoringProcessor(T dialogToCopy, IResource destination) 
  {
    super(dialogToCopy, dialogToCopy.getSimpleName(), dialogToCopy.getNamespace(), dialogToCopy.getId(), destination);
  }

  /**
   * Picks the default namespace for a copy from the selected target. If the target path has fewer
   * than two segments or lies outside the source's technology folder, the source namespace is
   * kept. Inside that folder, the namespace of a dialog owning the target comes first, then a Java
   * package name. Otherwise the path below the technology folder is used with slashes turned into
   * dots: with technology folder X, the target X/a/b gives "a.b".
   */
  @Override
  protected String getDefaultDestinationNamespace(T sourceUserDialog, IResource targetSelection)
  {
    String srcNamespace = sourceUserDialog.getNamespace();
    IPath targetPath = targetSelection.getProjectRelativePath();
    String targetFirstFolderName = targetPath.segmentCount() >= 2 ? targetSelection.getProjectRelativePath().segment(0) : "";
    boolean targetIsInDialogFolderOfSameTechnology = targetFirstFolderName.equals(getSourceDialogTechnologyFolder());
    if (!targetIsInDialogFolderOfSameTechnology)
    {
      return srcNamespace;
    }
    IProjectUserDialog userDialog = getDialogForResource(targetSelection);
    if (userDialog != null)
    {
      return userDialog.getNamespace();
    }
    IJavaElement javaElement = JavaCore.create(targetSelection);
    boolean targetIsAJavaPackage = javaElement != null && javaElement.getElementType() == IJavaElement.PACKAGE_FRAGMENT;
    if (targetIsAJavaPackage)
    {
      return ((IPackageFragment)javaElement).getElementName();
    }
    IPath namespacePath = targetPath.removeFirstSegments(1);
    // The portable form always uses '/', so the replacement does not depend on the platform's
    // separator.
    return Strings.CS.replace(namespacePath.toPortableString(), String.valueOf('/'), ClassUtils.PACKAGE_SEPARATOR);
  }

  /**
   * Also serves as the root folder of the destination, so copies stay under the same technology
   * folder name.
   */
  private String getSourceDialogTechnologyFolder()
  {
    return ((IProjectUserDialog)getSourceResourceDataModel()).getStorage().getProjectRelativePath().segment(0);
  }

  /**
   * Looks the resource up with the user dialog manager of the source dialog's project and returns
   * the dialog covering it, or null. A ResourceDataModelException is rethrown wrapped in the
   * unchecked IvyRuntimeException.
   */
  private IProjectUserDialog getDialogForResource(IResource folder)
  {
    try
    {
      IIvyProject ivyProject = IvyProjectNavigationUtil.getIvyProject(getSourceResourceDataModel());
      return IProjectUserDialogManager.of(ivyProject.project()).getDataModelFor(folder);
    }
    catch (ResourceDataModelException ex)
    {
      throw new IvyRuntimeException(ex);
    }
  }

  protected String getDestinationFullyQualifiedName()
  {
    // Joins with a dot: namespace "a.b" and name "C" give "a.b.C".
    return getDestinationNamespace()+"."+getDestinationName();
  }  

  @Override
  protected RefactoringStatus checkDestination()
  {
    // Format errors are merged into the base status, so namespace and name problems are reported
    // together. Only project and clash problems end the check early.
    RefactoringStatus status = super.checkDestination();
    FormatCheckMessage validationMessage = CommonFormats.USERDIALOG_NAMESPACE.getValidationMessage(getDestinationNamespace());
    if (validationMessage.isError())
    {
      status.merge(RefactoringStatus.createErrorStatus("User Dialog namespace is invalid. "+validationMessage));
    }
    
    validationMessage = CommonFormats.USERDIALOG_NAME.getValidationMessage(getDestinationName());
    if (validationMessage.isError())
    {
      status.merge(RefactoringStatus.createErrorStatus("User Dialog name is invalid. "+validationMessage));
    }
    IProject project = getDestinationEclipseProject();
    if (!project.isAccessible())
    {
      status.merge(RefactoringStatus.createErrorStatus("Destination project " + getDestinationEclipseProject() + "' does not exist or is closed."));
      // The checks that follow need an open project, so the status is returned at this point.
      return status;
    }      
    try 
    {
      // A CoreException while reading the nature is reported as an error instead of propagating.
      if (!project.hasNature("ch.veltavan.ivy.project.IvyProjectNature"))
      {
        status.merge(RefactoringStatus.createErrorStatus("Destination project is not a valid ivy project"));
        return status;
      }
    }
    catch (CoreException ex)
    {
      status.merge(RefactoringStatus.createErrorStatus("Cannot evaluate nature of destination project"));
      return status;
    }
    // A missing technology folder is reported, but checking continues.
    IFolder dialogRootFolder = project.getFolder(getSourceDialogTechnologyFolder());
    if (!dialogRootFolder.exists())
    {
      status.merge(RefactoringStatus.createErrorStatus("Destination project folder for user dialogs ''"+dialogRootFolder.getName()+"'' does not exist yet."));
    }
    IContainer destinationFolder = getDestinationResource();
    // A destination that does not exist yet is the expected case. It only remains to check that no
    // existing ancestor folder already belongs to another dialog, which would place the copy
    // inside that dialog. The walk moves up one parent at a time and stops at the project, so the
    // project itself is never looked up.
    if (!destinationFolder.exists())
    {
      // Check if destinationFolder is contained in the path of a different User Dialog
      destinationFolder = destinationFolder.getParent();
      while (!destinationFolder.equals(destinationFolder.getProject()))
      {
        // Only existing ancestors are passed to the dialog lookup.
        if (destinationFolder.exists())
        {
          IProjectUserDialog existingUserDialog = getDialogForResource(destinationFolder);
          if (existingUserDialog != null)
          {
            status.merge(RefactoringStatus.createErrorStatus("User Dialog namespace conflicts with identifier of User Dialog '"+existingUserDialog.getId()+"'"));
            return status;
          }
        }
        destinationFolder = destinationFolder.getParent();
      }
      return status;
      
    }
    // An existing destination folder is always an error. The message names the dialog when the
    // folder already holds a process file built from the destination name.
    if (getDestinationUdChildResource(".p.json").exists())
    {
      status.merge(RefactoringStatus.createErrorStatus("A User Dialog '"+getDestinationFullyQualifiedName()+"' already exists in the selected project."));
    }
    else
    {
      status.merge(RefactoringStatus.createErrorStatus("Destination folder '"+destinationFolder.getFullPath()+"' already exists."));
    }
    return status;
  }
  
  @Override
  protected IFolder getDestinationFolder()
  {
    // The namespace is turned into folders: with technology folder X, the namespace "a.b" gives
    // X/a/b in the destination project.
    return getDestinationEclipseProject().getFolder(new Path(getSourceDialogTechnologyFolder())
        .append(getDestinationNamespace().replace('.','/')));
  }

  @Override
  protected IFolder getDestinationResource()
  {
    // Each dialog gets its own folder, named after it, one level below the namespace folder.
    return getDestinationFolder().getFolder(getDestinationName());
  }
  
  private IFile getDestinationUdChildResource(String resourceExtension)
  {
    // The file name comes from UserDialogNameUtil for the destination name and the given
    // extension, and is resolved inside the dialog's folder.
    String udResourceName = UserDialogNameUtil.getResourceNameByExtension(getDestinationName(), resourceExtension);
    return getDestinationResource().getFile(udResourceName);
  }

  /**
   * Creates the dialog folder as a JDT package change when JavaCore maps it to a Java element, and
   * as a plain folder creation when it maps to nothing.
   */
  protected final Change createNewPackageChange(IProgressMonitor pm)
  {
    pm.beginTask("Create new package change", 1);
    try
    {
      IPackageFragment destPackage = (IPackageFragment)JavaCore.create(getDestinationResource());
      if (destPackage == null)
      {
        return new CreateFolderChange(getDestinationResource());
      }
      else
      {
        return new CreatePackageChange(destPackage);
      }
    }
    finally
    {
      pm.done();          
    }
  }
  
  /**
   * Builds a composite that copies the source data class file into the destination folder under
   * the .d.json name, clears the read-only flag on the copy if the source was read-only, and
   * renames the class to the name derived from the destination's fully qualified name. The copy
   * comes first because the flag and rename changes act on the copied file.
   */
  protected final Change createDataClassChange(IProgressMonitor pm)
  {
    pm.beginTask("Create user dialog data class change", 2);
    try
    {
      CompositeChange dataClassChange = new CompositeChange("Copy and change user dialog data class");
      IFile source = (IFile) ((IProjectUserDialog)getSourceResourceDataModel()).getDataClass().getResource();
      IFile destination = getDestinationUdChildResource(".d.json");
      // A static query supplies the copy's file name without asking the user.
      INewNameQuery nameQuery = new NewNameQueries().createStaticQuery(destination.getName());
      dataClassChange.add(new CopyResourceChange(source, getDestinationResource(), nameQuery));  
      if (source.isReadOnly())
      {
        dataClassChange.add(new SetReadOnlyFlagChange(destination, false));
      }
      dataClassChange.add(new UpdateDataclassNameChange(destination, 
          ((IProjectUserDialog)getSourceResourceDataModel()).getDataClass().getName(), 
          UserDialogRefactoringUtil.getDataclassName(getDestinationFullyQualifiedName()), false ));
      return dataClassChange;
    }
    finally
    {
      pm.done();
    }
  }
    
  /**
   * Follows the same copy-then-flag pattern for the .p.json process file. It then adds a
   * ProcessUpdateChange that is given the source process identifier and newProcessGuid, plus a
   * replacement of the old data class name with the new one, matching the rename done by
   * createDataClassChange.
   */
  protected final Change createProcessChange(String newProcessGuid, IProgressMonitor pm)
  {
    pm.beginTask("Create user dialog process change", 2);    
    try
    {
      CompositeChange processChange = new CompositeChange("Copy and change user dialog process");
      IProcess sourceProcess = ((IProjectUserDialog)getSourceResourceDataModel()).getProcess();
      IFile sourceProcessFile = (IFile) sourceProcess.getResource();
      IFile destinationProcessFile = getDestinationUdChildResource(".p.json");
      INewNameQuery nameQuery = new NewNameQueries().createStaticQuery(destinationProcessFile.getName());
      processChange.add(new CopyResourceChange(sourceProcessFile, getDestinationResource(), nameQuery));
      if (sourceProcessFile.isReadOnly())
      {
        processChange.add(new SetReadOnlyFlagChange(destinationProcessFile, false));
      }
      ProcessUpdateChange processUpdateChange =
          new ProcessUpdateChange("Update user dialog process", sourceProcessFile, destinationProcessFile,
          sourceProcess.getIdentifier(), newProcessGuid);
      // Update Dataclass Name
      String oldRdDataClassName = ((IProjectUserDialog)getSourceResourceDataModel()).getDataClass().getName();
      // The new name is the same one the copied data class is renamed to.
      String newRdDataClassName = UserDialogRefactoringUtil.getDataclassName(getDestinationFullyQualifiedName());
      processUpdateChange.addSearchReplacePair(oldRdDataClassName, newRdDataClassName);
      processChange.add(processUpdateChange);
      return processChange;
    }
    finally
    {
      pm.done();
    }
  }  
}
