/*
 * Treats a user dialog's logic process as a process reference of kind USER_DIALOG_LOGIC, keyed by
 * the dialog id rather than the process path. The process is taken from the dialog. The dialog is
 * cached and found again by id through the project's user dialog manager when it is missing or out
 * of sync. Data-class kinds are suppressed, and the only inverse reference is the dialog's own
 * UserDialogReference.
 */
package ch.veltavan.ivy.reference.base.internal.impl;

import ch.veltavan.ivy.dialog.configuration.IProjectUserDialog;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.reference.base.ReferenceException;
import ch.veltavan.ivy.reference.base.ReferenceKind;
import ch.veltavan.ivy.reference.base.internal.AbstractReference;
import ch.veltavan.ivy.reference.base.internal.ProjectReferenceManager;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import java.util.List;

import org.eclipse.core.resources.IResource;

public class UserDialogProcessReference extends ProcessReference
{
  private static final long serialVersionUID = -9006738347012641914L;
  /**
   * Not transient, unlike userDialog, so it survives serialization and lets getUserDialog find the
   * dialog again.
   */
  private String userDialogId;
  private transient IProjectUserDialog userDialog;

  private UserDialogProcessReference(String id, String name, ProjectReference projectReference, IResource resource, String namespace)
  {
    super(id, name, projectReference, resource, namespace);
  }

  public static UserDialogProcessReference create(ProjectReference projectReference, IProjectUserDialog userDialog)
  {
    IProcess rdProcess = userDialog.getProcess();
    String id = userDialog.getId();
    
    ProjectReferenceManager projectReferenceManager = projectReference.getProjectReferenceManager();
    UserDialogProcessReference reference =
            (UserDialogProcessReference)projectReferenceManager.getReference(ReferenceKind.USER_DIALOG_LOGIC, id);
    
    if (reference == null)
    {
      // A dialog whose simple name is "Order" gets the name "Order Logic".
      String name = userDialog.getSimpleName()+" Logic";      
      String namespace = userDialog.getNamespace();      
      IResource resource = rdProcess.getResource();
      
      reference = new UserDialogProcessReference(id, name, projectReference, resource, namespace);
      // Unlike ProcessReference.create, fProcess is not seeded here, so the first getValue call
      // goes through getUserDialog.
      reference.userDialogId = userDialog.getId();
      reference.userDialog = userDialog;
      projectReferenceManager.addReference(reference);
    }
    return reference;
  }
  
  @Override
  public ReferenceKind getKind()
  {
    return ReferenceKind.USER_DIALOG_LOGIC;
  }
  
  @Override
  public IProcess getValue() throws ReferenceException
  {
    if (fProcess == null || !fProcess.isSynchron())
    {
      // The id is a dialog id, not a process path, so the process is taken from the dialog instead
      // of being looked up by path.
      fProcess = getUserDialog().getProcess();
    }
    return fProcess;
  }
  
  @Override
  protected void addReferences(List<AbstractReference> references, ReferenceKind kind) throws ReferenceException
  {
    switch (kind)
    {
      case DATA_CLASS:
      case ENTITY_CLASS:
      case USER_DIALOG_DATA:
        // No data class references are collected for the dialog logic
        break;
      default:
        super.addReferences(references, kind);
    }
  }
  
  @Override
  protected void addInverseReferences(List<AbstractReference> inverseReferencesList) throws ReferenceException
  {
    // The owning dialog is the sole inverse reference; unlike the base class, no project reference
    // is added and no visitor runs.
    inverseReferencesList.add(UserDialogReference.create(getProjectReference(), getUserDialog()));
  }
  
  private IProjectUserDialog getUserDialog() throws ReferenceException
  {
    if (userDialog == null || !userDialog.isSynchron())
    {
      try
      {
        // Looked up by the stored dialog id, and the result is cast to IProjectUserDialog.
        userDialog = (IProjectUserDialog) IProjectUserDialogManager.of(getIvyProject().project())
                .findUserDialog(userDialogId);
      }
      catch (ResourceDataModelException ex)
      {
        throw new ReferenceException("Could not load user dialog from the process user dialog", ex);
      }
    }
    return userDialog;
  }
}
