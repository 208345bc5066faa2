/*
 * Fetches a project's variables provider from the manager held by the global injector; its
 * getVariableConfig gives the data model of that project's variables file.
 */
package ch.veltavan.ivy.vars.datamodel;

import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.resource.datamodel.IProjectResourceDataModel;

/**
 * Gives access to the variables file of one project.
 */
public interface IProjectVariableProvider extends IProjectResourceDataModel<IVariableConfig>
{
  public IVariableConfig getVariableConfig();

  public static IProjectVariableProvider of(Project project)
  {
    return IVariableConfigManager.instance().getProjectDataModelFor(project);
  }
}
