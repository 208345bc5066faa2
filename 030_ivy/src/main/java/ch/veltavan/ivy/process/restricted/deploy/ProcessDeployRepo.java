/*
 * Collects every element of a requested type from the processes of a process model version's
 * project, for use during deployment. findInProject marks a task on the deployment context,
 * resolves the project, loads its process data models for the current project only, logs load
 * errors without stopping, and then searches deep for the type. A missing project or a
 * ResourceDataModelException is logged and answered with an empty list, and the context task is
 * closed on every path.
 */
package ch.veltavan.ivy.process.restricted.deploy;

import ch.veltavan.ivy.deployment.DeploymentContext;
import ch.veltavan.ivy.process.IProcess;
import ch.veltavan.ivy.process.IProcessManager;
import ch.veltavan.ivy.process.IProjectProcessManager;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.resource.datamodel.ReadResult;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.datamodel.ProjectRelationSearchScope;
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;

import java.util.List;

/**
 * This class is a repository to find elements of the {@link IProcess processes} of a process model version's project
 * 
 */
public class ProcessDeployRepo
{
  private final IProcessManager manager;

  public ProcessDeployRepo(IProcessManager manager)
  {
    this.manager = manager;
  }

  public <E extends BaseElement> List<E> findInProject(DeploymentContext context, IWorkflowProcessModelVersion pmv,
          Class<E> type)
  {
    context.beginTask("Search processes containing " + type);
    try
    {
      var project = pmv.getProject();
      // A version without project files yields an empty immutable list after logging, not an
      // exception.
      if (project == null)
      {
        context.logger().error(
                "Failed to lookup " + type.getSimpleName() + " types due to missing project files for " + pmv);
        return List.of();
      }
      var projectManager = manager.getProjectDataModelFor(project);
      ReadResult<IProcess> dataModels = projectManager.getDataModels(ProjectRelationSearchScope.CURRENT_PROJECT, null);
      // Load errors are only logged; the search below still runs instead of returning early.
      if (dataModels.hasErrors())
      {
        context.logger().error(dataModels.getErrorMessage(
                "Processes for project '" + project.getName() + "' couldn't be loaded"));
      }
      return projectManager.search().type(type).findDeep();
    }
    catch (ResourceDataModelException ex)
    {
      // Covers failures from loading as well as from searching; the exception is logged with the
      // message.
      context.logger().error("Failed to lookup " + type.getSimpleName() + " types for " + pmv, ex);
      return List.of();
    }
    finally
    {
      // Paired with beginTask and placed in finally, so it runs on each of the three return paths.
      context.done();
    }
  }

}
