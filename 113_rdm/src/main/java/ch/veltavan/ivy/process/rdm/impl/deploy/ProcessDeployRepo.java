/*
 * Finds the process elements of a requested type in the project behind a process model version,
 * for the deployers in this package that build workflow records from them. Any lookup failure is
 * logged on the deployment context and becomes an empty list, so callers get a list back rather
 * than a ResourceDataModelException.
 */
package ch.veltavan.ivy.process.rdm.impl.deploy;

import ch.veltavan.ivy.deployment.DeploymentContext;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.rdm.IProcessManager;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.resource.datamodel.ProjectRelationSearchScope;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;

import java.util.List;

public class ProcessDeployRepo {

  private final IProcessManager manager;

  public ProcessDeployRepo(IProcessManager manager) {
    this.manager = manager;
  }

  public <E extends BaseElement> List<E> findInProject(DeploymentContext context,
          IWorkflowProcessModelVersion pmv,
          Class<E> type) {
    try {
      var project = pmv.getProject();
      // A version without project files cannot be searched, so this logs the problem and returns
      // an empty list.
      if (project == null) {
        context.logger().error("Failed to lookup " + type.getSimpleName() + " types due to missing project files for "+pmv);
        return List.of();
      }
      var projectManager = manager.getProjectDataModelFor(project);
      var dataModels = projectManager.getDataModels(ProjectRelationSearchScope.CURRENT_PROJECT);
      // Load errors are only logged here; the search below still runs over whatever data models
      // did load.
      if (dataModels.hasErrors()) {
        context.logger().error(
                dataModels.getErrorMessage("Processes for project '" + project.getName() + "' couldn't be loaded"));
      }
      return projectManager.search().type(type).findDeep();
    } catch (ResourceDataModelException ex) {
      context.logger().error("Failed to lookup "+type.getSimpleName()+" types for "+pmv, ex );
      return List.of();
    }
  }
}
