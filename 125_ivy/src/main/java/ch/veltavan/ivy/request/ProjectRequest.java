package ch.veltavan.ivy.request;

import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.log.Logger;

/**
 * A request that runs within a project of an application.
 */
public interface ProjectRequest extends IApplicationRequest
{
  /**
   * @return the project the request runs in
   */
  Project project();

  /**
   * @return the model of the project
   */
  ProjectModel projectModel();

  /**
   * @param category the category to log to
   * @return the runtime logger of the project for the given category
   */
  Logger getRuntimeLog(RuntimeLogCategory category);
}
