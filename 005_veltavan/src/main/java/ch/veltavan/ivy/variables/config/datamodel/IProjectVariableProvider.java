package ch.veltavan.ivy.variables.config.datamodel;

import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.IProjectResourceDataModel;

/**
 * The variable configuration provider for a certain project.
 * <p>
 * Can create new VariableConfig DataModels to work on.
 *
 */
public interface IProjectVariableProvider extends IProjectResourceDataModel<IVariableConfig>
{
  /**
   * Creates/Reads the {@link IVariableConfig} of the given project.
   * The read data model does <b>NOT</b> change, if the on disk resource changes.
   * It is up to the caller {@link IDataModel#refresh()} or {@link IDataModel#reset()} the data model.
   * {@link IDataModel#save()} persists your changes.
   *
   * @return the IVariableConfig DataModel
   */
  public IVariableConfig getVariableConfig();

  /**
   * A shortcut for {@link IVariableConfigManager#getProjectDataModelFor(ProjectModel)}
   * to directly access the {@link IProjectVariableProvider} for the given project
   * @param project the project to retrieve the {@link IProjectVariableProvider} from
   * @return the {@link IProjectVariableProvider} of the given project
   */
  public static IProjectVariableProvider of(ProjectModel project)
  {
    // Looks up the manager singleton on each call and delegates to it. This method keeps no state,
    // so whether repeated calls return the same provider depends on the manager.
    return IVariableConfigManager.instance().getProjectDataModelFor(project);
  }
}
