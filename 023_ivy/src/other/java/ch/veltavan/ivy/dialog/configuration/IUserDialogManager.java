/*
 * Declares the workspace-level provider of per-project user dialog managers, plus adding and
 * clearing external user dialogs; Guice binds it to UserDialogManager by default.
 */
package ch.veltavan.ivy.dialog.configuration;

import ch.veltavan.ivy.dialog.configuration.internal.UserDialogManager;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;

import com.google.inject.ImplementedBy;

@ImplementedBy(UserDialogManager.class)
public interface IUserDialogManager
      extends IResourceDataModelProvider<IProjectUserDialogManager, IProjectUserDialog>
{
  public void addExternalUserDialogs(IUserDialog... externalUserDialog);

  public void removeAllExternalUserDialogs();

}
