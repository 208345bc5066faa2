/*
 * Keeps the Ivy component tag library model in step with workspace changes to dialog views, model
 * files and interface descriptors. Each callback drops the stale tag for the affected dialog and,
 * when the dialog still qualifies, appends a fresh tag built from the project's dialog data model.
 * Changes are recorded only in the modified and pomModified flags, and nothing in the handler ever
 * resets them.
 */
package ch.veltavan.ivy.dialog.jsf.taglib;

import ch.veltavan.ivy.dialog.configuration.IProjectUserDialog;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.dialog.configuration.IUserDialog;
import ch.veltavan.ivy.dialog.execution.util.UserDialogNavigationUtil;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jst.jsf.facelet.core.internal.registry.taglib.faceletTaglib.FaceletTaglibTag;

/**
 * These method will be called when the dialog view resource delta is resolved.
 */
@SuppressWarnings("restriction")
class DialogViewResourceChangeHandler
{
  private final IvyComponentTagLibModelCreator modelCreator;
  IIvyProject project;
  boolean modified = false;
  boolean pomModified = false;

  DialogViewResourceChangeHandler(IvyComponentTagLibModelCreator modelCreator, IIvyProject project)
  {
    this.modelCreator = modelCreator;
    this.project = project;
  }

  void viewAdded(IFile view)
  {
    if (IvyComponentTaglibLocator.isComponentSource(view))
    {
      addComponentTag(view);
    }
  }

  void viewRemoved(IFile view)
  {
    FaceletTaglibTag removedTag = modelCreator.removeComponentDialog(view);
    if (removedTag != null)
    {
      modified = true;
    }
  }

  void viewChanged(IFile view)
  {
    boolean isComponent = IvyComponentTaglibLocator.isComponentSource(view);
    FaceletTaglibTag component = modelCreator.findComponentDialog(view);
    boolean wasComponent = component != null;
    // A changed view is always re-evaluated: its old tag is removed first and a new one added only
    // if it is still a component source, so a view that stopped being one loses its tag.
    if (wasComponent)
    {
      modelCreator.removeComponentDialog(component);
      modified = true;
    }
    if (isComponent)
    {
      addComponentTag(view);
      modified = true;
    }
  }

  void modChanged(IFile modFile)
  {
    updateModel(modFile);
  }

  void interfaceChanged(IFile interfaceDescriptorFile)
  {
    updateModel(interfaceDescriptorFile);
  }

  private void updateModel(IFile file)
  {
    FaceletTaglibTag component = modelCreator.findComponentDialog(file);
    if (component == null)
    {
      return;
    }
    modelCreator.removeComponentDialog(component);
    IUserDialog userDialog = UserDialogNavigationUtil.getUserDialog(file);
    // modified is set as soon as the old tag is gone, even when no user dialog is found to rebuild
    // it.
    modified = true;
    if (userDialog != null)
    {
      addComponentTag(userDialog.getViewFile());
    }
  }

  private void addComponentTag(IResource viewResource)
  {
    IProjectUserDialog dialog = findDialog(viewResource);
    if (dialog != null)
    {
      modelCreator.appendComponentDialog(dialog);
      modified = true;
    }
  }

  private IProjectUserDialog findDialog(IResource dialogResource)
  {
    try
    {
      return IProjectUserDialogManager.of(project.project()).getDataModelFor(dialogResource.getParent());
    }
    catch (ResourceDataModelException ex)
    {
      // A data model error counts as no dialog, so no tag is added and modified stays unchanged.
      return null;
    }
  }

  public void pomChanged()
  {
    pomModified = true;
  }

}
