/*
 * Locates and loads the files that belong to one user dialog inside its folder. The data class
 * (".d.json") and the process (".p.json") are loaded through the project's data-class manager or
 * process manager. Each file name comes from UserDialogNameUtil, built from the dialog's simple
 * name plus an extension. Nothing is cached, so every getter looks up the managers and files again
 * for the stored project.
 */
package ch.veltavan.ivy.dialog.configuration.restricted;

import ch.veltavan.ivy.dialog.configuration.UserDialogNameUtil;
import ch.veltavan.ivy.java.IvyScriptEngineProvider;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProcessManager;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.IProjectResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModel;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.scripting.dataclass.IDataClass;
import ch.veltavan.ivy.scripting.dataclass.IDataClassManager;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.util.io.resource.FileResource;
import ch.veltavan.util.io.resource.FolderResource;

public class UserDialogPartHelper
{
  private final String simpleName;
  private final ProjectModel project;
  private final FolderResource dialogResource;


  public UserDialogPartHelper(String simpleName, ProjectModel project,
          FolderResource dialogResource)
  {
    this.simpleName = simpleName;
    this.project = project;
    this.dialogResource = dialogResource;
  }
  
  public IDataClass getDataClass()
  {
    IProjectDataClassManager mgr = getDataclassManager();
    IDataClass dataClass = getDataModel(".d.json", mgr);
    return dataClass;
  }

  /**
   * Returns null when the dialog has no data class. Otherwise it looks up the IvyScript class
   * whose name equals the data class name in the project's class repository.
   */
  public IIvyClass<?> getIvyScriptDataClass()
  {
    IDataClass dataClass = getDataClass();
    if (dataClass == null){
      return null;
    }
    return getIvyScriptClassRepository().getIvyClassForName(dataClass.getName());
  }

  
  public IProcess getProcess()
  {
    return getDataModel(".p.json", getProcessManager());
  }
  
  /**
   * A load failure is handled by checking the file. If the file is absent, the result is null, so
   * a dialog without that part simply has none. If the file exists but cannot be loaded, the
   * exception is rethrown unchecked with the file path.
   */
  private <T extends IResourceDataModel> T getDataModel(String fileExtension, IProjectResourceDataModel<T> manager)
  {
    FileResource file = getResourceFile(fileExtension);
    try
    {
      return manager.getDataModelFor(file);
    }
    catch (ResourceDataModelException ex)
    {
      if (file.exists())
      {
        throw new RuntimeException("Could not load data model: " + file.path(), ex);
      }
      return null;
    }
  }

  private IProjectDataClassManager getDataclassManager()
  {
    return IDataClassManager.instance().getProjectDataModelFor(project);
  }
  
  private IProjectProcessManager getProcessManager()
  {
    return IProcessManager.instance().getProjectDataModelFor(project);
  }

  public FolderResource getDialogResource()
  {
    return dialogResource;
  }

  /**
   * Only builds a handle in the dialog folder and does not check that the file exists.
   */
  public FileResource getResourceFile(String extension)
  {
    return dialogResource.file(getResourceName(extension));
  }
  
  public String getResourceName(String extension)
  {
    return UserDialogNameUtil.getResourceNameByExtension(simpleName, extension);
  }
  
  public IIvyScriptClassRepository getIvyScriptClassRepository()
  {
    return IvyScriptEngineProvider.of(project).getClassRepository();
  }
}
