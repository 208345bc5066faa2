package ch.veltavan.ivy.reference.base.internal.impl;

import ch.veltavan.ivy.dialog.configuration.IProjectUserDialog;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.dialog.configuration.jsf.JsfDialogUtil;
import ch.veltavan.ivy.reference.base.ReferenceException;
import ch.veltavan.ivy.reference.base.ReferenceKind;
import ch.veltavan.ivy.reference.base.internal.AbstractReference;
import ch.veltavan.ivy.reference.base.internal.AbstractResourceReference;
import ch.veltavan.ivy.reference.base.internal.InverseProjectReferenceCollectorVisitor;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;

import java.util.List;

import org.eclipse.core.resources.IResource;

public class UserDialogReference extends AbstractResourceReference
{
  private static final long serialVersionUID = 8104025668295412695L;
  
  /**
   * Transient, so it is null after deserialization; getValue then reloads the dialog by id.
   */
  private transient IProjectUserDialog userDialog;

  private UserDialogReference(String _id, String _name, ProjectReference _projectReference, IResource _resource,
      String _namespace)
  {
    super(_id, _name, _projectReference, _resource, _namespace);
  }

  /**
   * Creates and returns a new instance of a {@link UserDialogReference} from a
   * given user dialog and adds this instance as a dependency to the given
   * project reference. This method ensures, that one dialog has always the
   * same reference.
   * 
   * @param _projectReference
   *          the project reference to add this UserDialogReference as a
   *          dependency
   * @param _userDialog
   *          used to get information of the user dialog
   * @return a new UserDialogReference or an already existing one for the given
   *         user dialog
   */
  public static UserDialogReference create(ProjectReference _projectReference, IProjectUserDialog _userDialog)
  {
    String id = _userDialog.getId();
    // Looking the id up in the manager first keeps one reference per dialog. The cast holds as
    // long as USER_DIALOG entries are registered by this method.
    UserDialogReference reference = (UserDialogReference) _projectReference.getProjectReferenceManager().getReference(
        ReferenceKind.USER_DIALOG, id);
    if (reference == null)
    {
      String name = _userDialog.getSimpleName();
      String namespace = _userDialog.getNamespace();
      IResource resource = _userDialog.getResource();

      reference = new UserDialogReference(id, name, _projectReference, resource, namespace);
      // Seeding the cached dialog means the first getValue call needs no lookup.
      reference.userDialog = _userDialog;
      // Registering the new reference makes later create calls for the same id return this
      // instance.
      _projectReference.getProjectReferenceManager().addReference(reference);
    }

    return reference;
  }

  @Override
  public IProjectUserDialog getValue() throws ReferenceException
  {
    // Reload when nothing is cached or the cached dialog no longer reports itself as synchron, so
    // callers never get a stale dialog.
    if (userDialog == null || !userDialog.isSynchron())
    {
      try
      {
        userDialog = (IProjectUserDialog) IProjectUserDialogManager.of(getIvyProject().project()).findUserDialog(getId());
      }
      catch (ResourceDataModelException ex)
      {
        throw new ReferenceException("Could not load user dialog with id " + getId(), ex);
      }
    }
    return userDialog;
  }

  @Override
  protected void addReferences(List<AbstractReference> references, ReferenceKind kind) throws ReferenceException
  {
    IProjectUserDialog projectUserDialog = getValue();
    switch (kind)
    {
    case HTML_DIALOG_VIEW:
      // Only JSF dialogs have a view, so for other dialogs this kind adds nothing.
      if (JsfDialogUtil.isJsfDialog(projectUserDialog))
      {
        references.add(HtmlDialogViewReference.create(this.getProjectReference(), projectUserDialog));
      }
      break;
    case USER_DIALOG_LOGIC:
    {
        references.add(UserDialogProcessReference.create(getProjectReference(), projectUserDialog));
        // we have so far no references of the types
        // FormScriptReference, MaskLinkReference
        break;
    }
    case USER_DIALOG_DATA:
    {
      IDataClass rdDataClass = projectUserDialog.getDataClass();
      references.add(UserDialogDataReference.create(getProjectReference(), rdDataClass));
    }
    default:
    }
    
  }

  @Override
  public ReferenceKind getKind()
  {
    return ReferenceKind.USER_DIALOG;
  }

  @Override
  protected void addInverseReferences(List<AbstractReference> inverseReferencesList) throws ReferenceException
  {
    // The owning project always counts as an inverse reference and is added before the visitor
    // collects the others.
    inverseReferencesList.add(getProjectReference());
    new InverseProjectReferenceCollectorVisitor(inverseReferencesList, this).visitProject(getProjectReference(), true);
  }

}
