/*
 * Singleton provider of database configuration data models: it creates one per-project manager for
 * each project and locates the project's configuration file. The file is "databases.yaml" in the
 * project's "config" folder and is reported only if it exists, otherwise the list is empty.
 */
package ch.veltavan.ivy.database.internal;

import ch.veltavan.ivy.database.IDatabaseConfigurationContainer;
import ch.veltavan.ivy.database.IDatabaseConfigurationManager;
import ch.veltavan.ivy.database.IProjectDatabaseConfigurationManager;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.framework.AbstractResourceDataModelProvider;
import ch.veltavan.util.io.resource.FolderResource;
import ch.veltavan.util.io.resource.Resource;

import jakarta.inject.Singleton;

import java.util.List;

@Singleton
public class DatabaseConfigurationManager
        extends AbstractResourceDataModelProvider<IProjectDatabaseConfigurationManager, IDatabaseConfigurationContainer>
        implements IDatabaseConfigurationManager {

  public static final String CONFIG_FILE_EXTENSION = ".yaml";
  public static final String CONFIG_FILE_NAME = "databases";

  @Override
  protected IProjectDatabaseConfigurationManager createProjectDataModel(ProjectModel project) {
    return new ProjectDatabaseConfigurationManager(this, project);
  }

  @Override
  public List<Resource> dataModelResource(FolderResource projectRoot) {
    // The folder and file name here must match those used by the per-project manager when creating
    // and looking up the file.
    var resource = projectRoot.folder("config").file(CONFIG_FILE_NAME + CONFIG_FILE_EXTENSION);
    if(resource.exists()) {
      return List.of(resource);
    }

    return List.of();
  }
}
