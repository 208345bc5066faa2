/*
 * Global access point to the per-project user dialog managers, plus a set of external dialogs that
 * can be added or cleared. instance() fetches the implementation from the global injector, bound
 * by default to UserDialogManager.
 */
package ch.veltavan.ivy.dialog.configuration;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.dialog.configuration.internal.UserDialogManager;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;

import com.google.inject.ImplementedBy;

@ImplementedBy(UserDialogManager.class)
public interface IUserDialogManager
        extends IResourceDataModelProvider<IProjectUserDialogManager, IProjectUserDialog>
{
  void addExternalUserDialogs(IUserDialog... externalUserDialog);

  void removeAllExternalUserDialogs();

  static IUserDialogManager instance()
  {
    return DiCore.getGlobalInjector().getInstance(IUserDialogManager.class);
  }
}
