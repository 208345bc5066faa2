/*
 * Finds the user dialogs in a project and creates the per-project dialog managers. Each project
 * manager is wired to that project's process manager and data class manager. dataModelResource
 * accepts a folder under the source folder as a dialog when the folder holds a file named after
 * itself with the suffix "Process.p.json".
 */
package ch.veltavan.ivy.dialog.configuration.internal;

import ch.veltavan.ivy.dialog.configuration.IProjectUserDialog;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.dialog.configuration.IUserDialogManager;
import ch.veltavan.ivy.dialog.configuration.IViewTechnologyConfiguration;
import ch.veltavan.ivy.process.rdm.IProcessManager;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractResourceDataModelProvider;
import ch.veltavan.ivy.scripting.dataclass.IDataClassManager;
import ch.veltavan.ivy.scripting.dataclass.IProjectDataClassManager;
import ch.veltavan.util.io.resource.FilePath;
import ch.veltavan.util.io.resource.FolderResource;
import ch.veltavan.util.io.resource.Resource;

import jakarta.inject.Inject;
import jakarta.inject.Singleton;

import java.util.ArrayList;
import java.util.List;

@Singleton
public class UserDialogManager extends AbstractResourceDataModelProvider<IProjectUserDialogManager, IProjectUserDialog>
        implements IUserDialogManager
{
  private final IDataClassManager dataClassManager;
  private final IProcessManager processManager;

  @Inject
  public UserDialogManager(IDataClassManager dataClassManager, IProcessManager processManager)
  {
    this.processManager = processManager;
    this.dataClassManager = dataClassManager;
  }

  @Override
  protected ProjectUserDialogManager createProjectDataModel(ProjectModel project)
  {
    // Looks up the project-level managers through the injected global managers, so each project
    // dialog manager works with the process and data class models of its own project.
    IProjectProcessManager projectProcessManager = processManager.getProjectDataModelFor(project);
    IProjectDataClassManager projectDataClassManager = dataClassManager.getProjectDataModelFor(project);
    return new ProjectUserDialogManager(this, project, projectProcessManager, projectDataClassManager);
  }

  @Override
  public List<Resource> dataModelResource(FolderResource projectRoot)
  {
    var resources = new ArrayList<Resource>();
    FilePath sourceFolder = IViewTechnologyConfiguration.SRC_FOLDER;
    for (var folder : projectRoot.folder(sourceFolder).allFolders().toList())
    {
      // A folder named Foo qualifies only if it contains FooProcess.p.json. Each folder that
      // allFolders returns is checked on its own.
      if (folder.file(folder.name()+"Process.p.json").exists())
      {
        resources.add(folder);
      }
    }
    return resources;
  }
}
