/*
 * Declares per-project lookup and creation of user dialogs on top of the project resource data
 * model for IProjectUserDialog. Through Guice's @ProvidedBy, injected instances come from
 * ProjectUserDialogManagerProvider. Dialogs are found by id or ZObject, or gathered into sets with
 * a progress monitor, and createProjectUserDialog builds one from DialogCreationParameters,
 * reporting failure as ResourceDataModelException.
 */
package ch.veltavan.ivy.dialog.configuration;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.dialog.configuration.internal.ProjectUserDialogManagerProvider;
import ch.veltavan.ivy.resource.datamodel.IProjectResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import com.google.inject.ProvidedBy;

import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

@ProvidedBy(ProjectUserDialogManagerProvider.class)
public interface IProjectUserDialogManager
      extends IProjectResourceDataModel<IProjectUserDialog>
{
  public IUserDialog findUserDialog(String dialogId);

  public IUserDialog findUserDialog(String dialogId, boolean doSearchMavenProjects);

  public Set<IUserDialog> findAllUserDialogs(IProgressMonitor monitor);

  public IUserDialog getUserDialog(String dialogId);

  public IProjectUserDialog getUserDialog(ZObject zObject);

  public Set<IUserDialog> getUserDialogs(IProgressMonitor monitor);

  public IUserDialog createProjectUserDialog(DialogCreationParameters creationParameters,
          IProgressMonitor monitor)
          throws ResourceDataModelException;

}
