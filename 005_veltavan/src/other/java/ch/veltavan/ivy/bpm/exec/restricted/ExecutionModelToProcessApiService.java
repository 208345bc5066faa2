/*
 * Maps an execution-model process element back to its process resource data model. It resolves the
 * project from the execution model id of the element's top-level process. It then looks the
 * process up by full qualified name in the project's process manager and falls back to the user
 * dialog whose id is that name without its last segment. Lookup exceptions are logged and treated
 * as not found. The public method returns null when nothing matches.
 */
package ch.veltavan.ivy.bpm.exec.restricted;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.project.ProjectRepository;
import ch.veltavan.ivy.bpm.engine.restricted.model.IProcessElement;
import ch.veltavan.ivy.dialog.configuration.IProjectUserDialogManager;
import ch.veltavan.ivy.dialog.configuration.IUserDialogManager;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProcessManager;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.log.Logger;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

public class ExecutionModelToProcessApiService
{

  private static final Logger LOGGER = Logger.getPackageLogger(ExecutionModelToProcessApiService.class);

  public IProcess getProcessResourceDataModelFor(IProcessElement processElement)
  {
    Optional<ProjectModel> project = getProjectFor(processElement);
    // The dialog lookup runs only when the process lookup is empty. A process manager that returns
    // null from findProcessByPath also yields empty, because Optional.map turns a null result into
    // an empty Optional.
    Optional<IProcess> process = project.flatMap(p -> findProcess(processElement, p)
            .or(() -> findDialogProcess(processElement, p)));

    return process.orElse(null);
  }

  private Optional<IProcess> findProcess(IProcessElement element, ProjectModel project)
  {
    try
    {
      var projectProcessManager = getProjectProcessManagerFor(project);
      return projectProcessManager.map(pm -> pm.findProcessByPath(element.getTopLevelProcess().getFullQualifiedName()));
    }
    catch (ResourceDataModelException ex)
    {
      LOGGER.error("Error searching for process", ex);
      return Optional.empty();
    }
  }

  private Optional<IProcess> findDialogProcess(IProcessElement element, ProjectModel project)
  {
    try
    {
      // Example: "a/b/Dialog/Proc" gives the dialog id "a/b/Dialog". With no slash at all,
      // substringBeforeLast returns the whole name unchanged.
      String dialogId = StringUtils.substringBeforeLast(element.getTopLevelProcess().getFullQualifiedName(), "/");
      IProjectUserDialogManager dialogManager = DiCore.getGlobalInjector()
              .getInstance(IUserDialogManager.class)
              .getProjectDataModelFor(project);

      return Optional.ofNullable(dialogManager.findUserDialog(dialogId).getProcess());
    }
    catch (ResourceDataModelException ex)
    {
      LOGGER.error("Error searching for user dialog process", ex);
      return Optional.empty();
    }
  }

  private Optional<IProjectProcessManager> getProjectProcessManagerFor(ProjectModel project)
  {
    IProcessManager processManager = DiCore.getGlobalInjector().getInstance(IProcessManager.class);
    return Optional
            .ofNullable((IProjectProcessManager) processManager.getProjectDataModelFor(project));
  }

  private Optional<ProjectModel> getProjectFor(IProcessElement processElement)
  {
    var projects = ProjectRepository.instance();
    // The id of the top-level process's execution model serves as the project id for the
    // repository lookup.
    long projectId = processElement.getTopLevelProcess().getExecutionModel().getId();
    return Optional.ofNullable(projects.findById(projectId).model());
  }
}
