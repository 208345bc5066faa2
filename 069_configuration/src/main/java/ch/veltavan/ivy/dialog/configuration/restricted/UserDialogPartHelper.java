/*
 * Finds the files of one dialog inside its folder by combining the dialog's simple name with a
 * file extension, and loads them as data models. It uses project-level managers for the data class
 * (.d.json), the process (.p.json) and the descriptor, and the shared getDataModel loads the file.
 * If a manager cannot be reached, a RuntimeException is thrown. If loading fails, the result is
 * null when the file does not exist and a RuntimeException when it does.
 */
package ch.veltavan.ivy.dialog.configuration.restricted;

import ch.veltavan.ivy.dialog.configuration.UserDialogNameUtil;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProcessManager;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.resource.datamodel.DataModel;
import ch.veltavan.ivy.resource.datamodel.IProjectResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProviderManager;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.richdialog.config.IRichDialogDescriptor;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.dataclass.IDataClassManager;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IProgressMonitor;

public class UserDialogPartHelper
{
  /**
   * The folder that holds the dialog's files; its project selects which per-project managers are
   * used.
   */
  private final IFolder dialogResource;
  private final String simpleName;

  public UserDialogPartHelper(String simpleName, IFolder dialogResource)
  {
    this.simpleName = simpleName;
    this.dialogResource = dialogResource;
  }
  
  public IDataClass getDataClass()
  {
    var mgr = getDataclassManager();
    // Null when the data class file is missing, through getDataModel.
    return getDataModel(".d.json", mgr);
  }

  public IIvyClass<?> getIvyScriptDataClass()
  {
    var dataClass = getDataClass();
    // Without a data class there is nothing to look up in the script class repository, so null is
    // passed on.
    if (dataClass == null)
    {
      return null;
    }
    return getIvyScriptClassRepository().getIvyClassForName(dataClass.getName());
  }

  public IProcess getProcess()
  {
    return getDataModel(".p.json", getProcessManager());
  }

  public IRichDialogDescriptor getDescriptor(IProgressMonitor monitor)
  {
    try
    {
      // The descriptor has no dedicated manager here, so its provider is looked up by data model
      // name and its per-project model is cast to the descriptor type.
      return getDataModel(IRichDialogDescriptor.DESCRIPTORFILE_EXTENSION,
              (IProjectResourceDataModel<IRichDialogDescriptor>) getDataModelProvider(DataModel.RICH_DIALOG_DESCRIPTOR)
                      .getProjectDataModelFor(dialogResource.getProject()));
    }
    catch(ResourceDataModelException ex)
    {
      throw new RuntimeException("Could not access descriptor manager", ex);
    }
  }

  /**
   * @return the registered provider of the given data model, found by its data model name, or null
   */
  public IResourceDataModelProvider<?, ?> getDataModelProvider(DataModel dataModel)
  {
    // Returns the first matching provider in the order the provider manager lists them, or null
    // when no provider's name matches.
    return IResourceDataModelProviderManager.instance().getResourceDataModelProviders().stream()
            .filter(provider -> dataModel.getName().equals(provider.getResourceDataModelName()))
            .findFirst()
            .orElse(null);
  }
  
  private <T extends IResourceDataModel> T getDataModel(String fileExtension,
      IProjectResourceDataModel<T> manager)
  {
    IFile file = getResourceFile(fileExtension);
    try
    {
      // The manager is typed with T, so its result is a T.
      return manager.getDataModelFor(file);
    }
    catch(ResourceDataModelException ex)
    {
      // Tells an absent file apart from a broken one. A missing file gives null, so callers treat
      // the part as absent. An existing file that fails to load throws, with its project-relative
      // path in the message.
      if (file.exists())
      {
        throw new RuntimeException("Could not load data model: "+file.getProjectRelativePath(), ex);
      }
      return null;      
    }
  }

  private IProjectDataClassManager getDataclassManager()
  {
    try
    {
      return IDataClassManager.instance().getProjectDataModelFor(dialogResource.getProject());
    }
    catch(ResourceDataModelException ex)
    {
      throw new RuntimeException("Could not access data class manager", ex);
    }
  }

  private IProjectProcessManager getProcessManager()
  {
    try
    {
      return IProcessManager.instance().getProjectDataModelFor(dialogResource.getProject());
    }
    catch(ResourceDataModelException ex)
    {
      throw new RuntimeException("Could not access process manager", ex);
    }
  }

  public IFolder getDialogResource()
  {
    return dialogResource;
  }
  
  public IFile getResourceFile(String extension)
  {
    // The returned handle points into the dialog folder and may refer to a file that does not
    // exist.
    return dialogResource.getFile(getResourceName(extension));
  }

  public String getResourceName(String extension)
  {
    return UserDialogNameUtil.getResourceNameByExtension(simpleName, extension);
  }
  
  public IIvyScriptClassRepository getIvyScriptClassRepository()
  {
    // Goes through the project's data class manager, so it fails the same way getDataclassManager
    // does.
    return getDataclassManager().getIvyScriptClassRepository();
  }
}
