/*
 * Locates and loads the files that make up one user dialog: its data class, its process and its
 * interface descriptor. Each part is a file in the dialog folder, named from the simple name plus
 * an extension. For each part, the provider manager supplies the project-level manager for the
 * folder's project, which is then asked for that file's data model. A load failure becomes null
 * when the file does not exist and an unchecked exception when it does. All state is three final
 * fields set at construction.
 */
package ch.veltavan.ivy.dialog.configuration.restricted;

import ch.veltavan.ivy.process.IProcess;
import ch.veltavan.ivy.process.IProjectProcessManager;
import ch.veltavan.ivy.resource.datamodel.DataModel;
import ch.veltavan.ivy.resource.datamodel.IProjectResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProvider;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModelProviderManager;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.richdialog.config.IRichDialogDescriptor;
import ch.veltavan.ivy.richdialog.config.RichDialogNameUtil;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.IProgressMonitor;

public class UserDialogPartHelper
{
  private final String simpleName;
  private final IFolder dialogResource;
  private final IResourceDataModelProviderManager providerManager;

  public UserDialogPartHelper(String simpleName, IFolder dialogResource, IResourceDataModelProviderManager providerManager)
  {
    this.simpleName = simpleName;
    this.dialogResource = dialogResource;
    this.providerManager = providerManager;
  }
  
  public IDataClass getDataClass(IProgressMonitor monitor)
  {
    return getDataModel(".ivyClass", this.getDataclassManager(), monitor);
  }

  /**
   * Loads the data class without a monitor, then looks up the IvyScript class by the data class's
   * name in the project's class repository. The result is null when no data class is available.
   */
  public IIvyClass<?> getIvyScriptDataClass()
  {
    IDataClass dataClass = this.getDataClass(null);
    if (dataClass == null)
    {
      return null;
    }
    return this.getIvyScriptClassRepository().getIvyClassForName(dataClass.getName());
  }
  
  public IProcess getProcess(IProgressMonitor monitor)
  {
    return getDataModel(".mod", this.getProcessManager(), monitor);
  }
  
  public IRichDialogDescriptor getDescriptor(IProgressMonitor monitor)
  {
    return getDataModel(".rddescriptor", this.getDescriptorManager(), monitor);
  }
  
  /**
   * For example, ".mod" resolves through getResourceFile to the process file in the dialog folder,
   * and the project process manager then loads it. The generic type ties the returned model to the
   * manager's type, so no cast is needed.
   */
  private <T extends IResourceDataModel> T getDataModel(String fileExtension, IProjectResourceDataModel<T> manager, IProgressMonitor monitor)
  {
    IFile file = this.getResourceFile(fileExtension);
    try
    {
      return manager.getDataModelFor(file, monitor);
    }
    catch (ResourceDataModelException ex)
    {
      // A missing file means the dialog simply lacks this part, so the method returns null. An
      // existing file that cannot be loaded is treated as a real error and reports its
      // project-relative path.
      if (file.exists())
      {
        throw new RuntimeException("Could not load data model: "+file.getProjectRelativePath(), ex);
      }
      return null;
    }
  }
  
  /**
   * The cast assumes the DATACLASS provider's project model is an IProjectDataClassManager; if it
   * is not, a ClassCastException occurs. The checked exception is wrapped so that callers need no
   * throws clause.
   */
  private IProjectDataClassManager getDataclassManager()
  {
    try
    {
      return (IProjectDataClassManager)this.getDataModelProvider(DataModel.DATACLASS).getProjectDataModelFor(this.dialogResource.getProject());
    }
    catch (ResourceDataModelException ex)
    {
      throw new RuntimeException("Could not access data class manager", ex);
    }
  }
  
  /**
   * Follows the same pattern as the data class manager, but uses the PROCESS provider.
   */
  private IProjectProcessManager getProcessManager()
  {
    try
    {
      return (IProjectProcessManager)this.getDataModelProvider(DataModel.PROCESS).getProjectDataModelFor(this.dialogResource.getProject());
    }
    catch (ResourceDataModelException ex)
    {
      throw new RuntimeException("Could not access process manager", ex);
    }
  }
  
  private IProjectResourceDataModel<IRichDialogDescriptor> getDescriptorManager()
  {
    try
    {
      return this.getDataModelProvider(DataModel.RICH_DIALOG_DESCRIPTOR).getProjectDataModelFor(this.dialogResource.getProject());
    }
    catch (ResourceDataModelException ex)
    {
      throw new RuntimeException("Could not access descriptor manager", ex);
    }
  }

  public IResourceDataModelProvider<?, ?> getDataModelProvider(DataModel dataModel)
  {
    return this.providerManager.getResourceDataModelProvider(dataModel);
  }
  
  public IFolder getDialogResource()
  {
    return dialogResource;
  }
  
  /**
   * The file handle is returned even when the file does not exist, and callers such as
   * getDataModel check for existence themselves.
   */
  public IFile getResourceFile(String extension)
  {
    return this.dialogResource.getFile(this.getResourceName(extension));
  }
  
  /**
   * RichDialogNameUtil builds the name from the dialog's simple name and the given extension, so
   * every part file follows one naming scheme.
   */
  public String getResourceName(String extension)
  {
    return RichDialogNameUtil.getResourceNameByExtension(this.simpleName,extension);
  }
  
  /**
   * The data class manager is looked up again on each call; nothing is cached.
   */
  public IIvyScriptClassRepository getIvyScriptClassRepository()
  {
    return getDataclassManager().getIvyScriptClassRepository();
  }
}
