/*
 * Turns arbitrary objects into references. createReference checks the object's type in a fixed
 * order: an existing reference is returned as is, user dialogs are wrapped together with their
 * project reference, processes and data classes are handed to ReferenceUtil, and files are checked
 * for the model they back. Anything else that resolves to an Ivy project yields that project's
 * reference. Every project reference is obtained from the ReferenceManager singleton, and the
 * result is null when no case applies.
 */
package ch.veltavan.ivy.reference.base;

import ch.veltavan.ivy.dialog.configuration.IProjectUserDialog;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.dialog.configuration.restricted.UserDialogUtil;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProcessManager;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.reference.base.internal.AbstractComponentReference;
import ch.veltavan.ivy.reference.base.internal.ReferenceManager;
import ch.veltavan.ivy.reference.base.internal.ReferenceUtil;
import ch.veltavan.ivy.reference.base.internal.impl.CompositeReference;
import ch.veltavan.ivy.reference.base.internal.impl.HtmlDialogViewReference;
import ch.veltavan.ivy.reference.base.internal.impl.ProjectReference;
import ch.veltavan.ivy.reference.base.internal.impl.UserDialogReference;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.dataclass.IDataClassManager;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;

public class ReferenceFactory {
  
  /**
   * An object that is already a reference is returned before any wrapping happens; callers must
   * handle a null result for objects matching no case.
   */
  public static IReference createReference(Object object) throws ReferenceException {
    if (object instanceof IReference) {
      return (IReference)object;
    }
    if (object instanceof IProjectUserDialog) {
      var userDialog = (IProjectUserDialog)object;
      IIvyProject project = IIvyProject.of(userDialog.project());
      ProjectReference projectRef = createProjectReference(project);
      return UserDialogReference.create(projectRef, userDialog);
    }
    if (object instanceof IProcess) {
      IProcess process = (IProcess)object;
      return ReferenceUtil.createProcessReference(process);
    }
    if (object instanceof IDataClass) {
      IDataClass dataClass = (IDataClass)object;
      return ReferenceUtil.createDataClassReference(dataClass);
    }
    if (object instanceof IProcess) {
      IProcess proc = (IProcess)object;
      AbstractComponentReference componentReference = ReferenceUtil.createProcessReference(proc);
      return CompositeReference.create(componentReference, proc.getModel());
    }
    // A file that backs no known model falls through to the adapter path, so it still resolves to
    // the reference of its enclosing project.
    if (object instanceof IFile) {
      IFile file = (IFile)object;
      IReference fileRef = createFileReference(file);
      if (fileRef != null) {
        return fileRef;
      }
    }
    IReference adapterRef = createAdapterReference(object);
    if (adapterRef != null) {
      return adapterRef;
    }
    return null;
  }

  /**
   * Ivy projects and any resource, through its enclosing project, become project references; any
   * other object yields null.
   */
  private static IReference createAdapterReference(Object adaptable) {
    IIvyProject ivyProject = getIvyProject(adaptable);
    if (ivyProject != null) {
      return ReferenceManager.getInstance().createProjectReference(ivyProject);
    }
    return null;
  }

  /**
   * A resource is mapped through getProject, so a file inside a project resolves to that project.
   */
  private static IIvyProject getIvyProject(Object object) {
    if (object instanceof IIvyProject) {
      return (IIvyProject)object;
    }
    if (object instanceof IResource) {
      IResource resource = (IResource)object;
      return IIvyProject.of(resource.getProject());
    }
    return null; 
  }

  /**
   * Checks run in order: process model, data class model, then dialog view source. A
   * ResourceDataModelException from the first two is swallowed, so the next check still runs.
   */
  private static IReference createFileReference(IFile file) throws ReferenceException {
    IProcessManager procManager = IProcessManager.instance();
    if (procManager.isDataModelResource(file)) {
      try {
        IProcess processRdm = procManager.getDataModelFor(file);
        return ReferenceUtil.createProcessReference(processRdm);
      }
      catch(ResourceDataModelException exc) {
        // not a rdm resource
      }
    }
    
    IDataClassManager dataManager = IDataClassManager.instance();
    if (dataManager.isDataModelResource(file)) {
      try {
        IDataClass dataClass = dataManager.getDataModelFor(file);
        return ReferenceUtil.createDataClassReference(dataClass);
      }
      catch(ResourceDataModelException exc) {
        // not a rdm resource
      }
    }
    
    // Only the view file named after its parent folder qualifies; for example, Foo.xhtml inside a
    // folder Foo matches, while other dialog files return null.
    if (UserDialogUtil.isUserDialogResource(file)) {
      IFile dialogFile = file;
      String dialogName = dialogFile.getParent().getName();
      String viewFileName = dialogName + ".xhtml"; 
      boolean isViewSource = dialogFile.getName().equals(viewFileName);
      if (isViewSource) {
        ProjectReference projectReference = createProjectReference(dialogFile.getProject());
        IProjectUserDialog userDialog = getUserDialogForResource(dialogFile);
        return HtmlDialogViewReference.create(projectReference, userDialog);
      }
    }
    
    return null;
  }

  /**
   * The dialog is looked up by the file's parent folder, and a load failure is rethrown as a
   * ReferenceException naming the resource.
   */
  private static IProjectUserDialog getUserDialogForResource(IResource dialogResource) throws ReferenceException {
    IIvyProject ivyProject = getIvyProject(dialogResource.getProject());
    try {
      return IProjectUserDialogManager.of(ivyProject.project())
        .getDataModelFor(dialogResource.getParent());
    }
    catch(ResourceDataModelException ex) {
      throw new ReferenceException("Could not create reference for Dialog resource: " + dialogResource, ex);
    }
  }

  /**
   * An object that is neither a project nor a resource resolves to a null project here.
   */
  private static ProjectReference createProjectReference(Object adaptable) {
    return createProjectReference(getIvyProject(adaptable));
  }
  
  private static ProjectReference createProjectReference(IIvyProject ivyProject) {
    return ReferenceManager.getInstance().createProjectReference(ivyProject);
  }

}
