/*
 * Per-project access to rich dialogs. Dialogs can be found by name, by fully qualified class name,
 * by ZObject or by interface class. The manager can also list dialogs and create new project user
 * dialogs. It serves as a resource data model, a search space and a project manager. Every lookup
 * can throw ResourceDataModelException.
 */
package ch.veltavan.ivy.richdialog.config;

import ch.veltavan.ivy.components.ZObject;
import ch.veltavan.ivy.dialog.configuration.DialogCreationParameters;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialog;
import ch.veltavan.ivy.lookup.restricted.IProjectManager;
import ch.veltavan.ivy.resource.datamodel.IProjectResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.search.restricted.indexed.ISearchSpace;

import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IProjectRichDialogManager extends IProjectResourceDataModel<IProjectRichDialog>, ISearchSpace, IProjectManager {

  IRichDialog findRichDialog(String name) throws ResourceDataModelException;

  /**
   * The flag selects whether binary-library dialogs are searched as well.
   */
  IRichDialog findRichDialog(String dialogClassFqNameWithPackage, boolean includeBinary) throws ResourceDataModelException;

  Set<IRichDialog> getRichDialogs(IProgressMonitor finishedMonitor) throws ResourceDataModelException;

  Set<IRichDialog> findAllRichDialogs(IProgressMonitor newChildProgressMonitor) throws ResourceDataModelException;

  IProjectRichDialog getRichDialog(String name) throws ResourceDataModelException;

  /**
   * Creates a new dialog from the given creation parameters, reporting progress to the monitor.
   */
  IProjectUserDialog createProjectUserDialog(DialogCreationParameters creationParams, IProgressMonitor monitor)
          throws ResourceDataModelException;

  IRichDialog getRichDialog(ZObject zobject) throws ResourceDataModelException;

  IRichDialog findRichDialog(Class<?> interfaceClass) throws ResourceDataModelException;

}
