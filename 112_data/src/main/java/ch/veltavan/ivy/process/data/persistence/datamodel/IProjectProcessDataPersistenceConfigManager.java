/*
 * Gives per-project access to the persistence configuration: of(Project) asks the global provider
 * for the project's data model manager, whose getPersistenceConfig returns the config model.
 */
package ch.veltavan.ivy.process.data.persistence.datamodel;

import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.resource.datamodel.IProjectResourceDataModel;

public interface IProjectProcessDataPersistenceConfigManager extends IProjectResourceDataModel<IProcessDataPersistenceConfig>
{

  IProcessDataPersistenceConfig getPersistenceConfig();

  static IProjectProcessDataPersistenceConfigManager of(Project project)
  {
    IProcessDataPersistenceConfigManager manager = IProcessDataPersistenceConfigManager.instance();
    return manager.getProjectDataModelFor(project);
  }

}
