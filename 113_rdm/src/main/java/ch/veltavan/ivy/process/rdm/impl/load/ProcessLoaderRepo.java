/*
 * Looks up process elements of a given type in the project behind a workflow process model
 * version. It resolves the Eclipse project, loads that project's process models and runs a deep
 * search limited to a set of process kinds, which by default covers every kind except HTML_DIALOG.
 * Failures are logged and give an empty list instead of an exception, and load errors are logged
 * while the search still runs.
 */
package ch.veltavan.ivy.process.rdm.impl.load;

import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProcessManager;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.resource.datamodel.ProjectRelationSearchScope;
import ch.veltavan.ivy.resource.datamodel.ReadResult;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;
import ch.veltavan.log.Logger;

import java.util.EnumSet;
import java.util.List;

import org.eclipse.core.resources.IProject;

public class ProcessLoaderRepo
{
  private static final Logger LOGGER = Logger.getLogger(ProcessLoaderRepo.class);

  private final IProcessManager manager;
  /**
   * The default takes every kind except HTML_DIALOG, so dialog processes are skipped unless kinds
   * replaces the set.
   */
  private EnumSet<ProcessKind> kinds = EnumSet.complementOf(EnumSet.of(ProcessKind.HTML_DIALOG));

  public ProcessLoaderRepo(IProcessManager manager)
  {
    this.manager = manager;
  }

  /**
   * Fluent setter that stores the given set itself and returns this, so it can be chained before
   * findInProject.
   */
  public ProcessLoaderRepo kinds(EnumSet<ProcessKind> where)
  {
    kinds = where;
    return this;
  }

  public <E extends BaseElement> List<E> findInProject(IWorkflowProcessModelVersion pmv, Class<E> type)
  {
    try
    {
      IProject project = IProcessModelVersionInternal.of(pmv).getEclipseProject();
      // A version without project files gives an empty list after logging, and no search runs.
      if (project == null)
      {
        LOGGER.error("Failed to lookup " + type.getSimpleName() + " types due to missing project files for " + pmv);
        return List.of();
      }

      var projectManager = manager.getProjectDataModelFor(project);
      // Only the current project is loaded, so elements in required projects are not found.
      ReadResult<IProcess> dataModels = projectManager.getDataModels(ProjectRelationSearchScope.CURRENT_PROJECT);
      if (dataModels.hasErrors())
      {
        // Load errors are only logged, so the search below still returns what did load.
        LOGGER.error(dataModels.getErrorMessage("Processes for project '" + project.getName() + "' couldn't be loaded"));
      }

      // Limits the processes by kind, then the elements by type, and searches deep.
      return projectManager.search(kinds)
              .type(type)
              .findDeep();
    }
    catch (ResourceDataModelException ex)
    {
      LOGGER.error("Failed to lookup " + type.getSimpleName() + " types for " + pmv, ex);
      // Returns an immutable empty list, so callers must not add to it.
      return List.of();
    }
  }
  
}
