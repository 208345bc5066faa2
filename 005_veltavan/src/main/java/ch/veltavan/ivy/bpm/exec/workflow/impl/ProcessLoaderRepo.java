/*
 * Finds process elements of a requested Java type across a project's processes, limited to a
 * configurable set of process kinds. A lookup failure is logged and an empty list is returned, so
 * callers get no elements instead of an exception.
 */
package ch.veltavan.ivy.bpm.exec.workflow.impl;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.process.model.BaseElement;
import ch.veltavan.ivy.process.model.ProcessKind;
import ch.veltavan.ivy.process.rdm.IProcessManager;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.log.Logger;

import java.util.EnumSet;
import java.util.List;

public class ProcessLoaderRepo {

  private static final Logger LOGGER = Logger.getLogger(ProcessLoaderRepo.class);
  private final IProcessManager manager;
  /**
   * Defaults to every process kind except HTML_DIALOG.
   */
  private EnumSet<ProcessKind> kinds = EnumSet.complementOf(EnumSet.of(ProcessKind.HTML_DIALOG));

  public ProcessLoaderRepo(IProcessManager manager) {
    this.manager = manager;
  }

  /**
   * Replaces the whole set and stores the given set itself, so later changes to that set affect
   * later searches. It returns this so it can be chained before findInProject.
   */
  public ProcessLoaderRepo kinds(EnumSet<ProcessKind> where) {
    this.kinds = where;
    return this;
  }

  public <E extends BaseElement> List<E> findInProject(Project project, Class<E> type) {
    try {
      var projectModel = project.model();
      // If the project's file root is missing, the lookup returns an empty list without asking the
      // process manager.
      if (!projectModel.fs().root().exists()) {
        LOGGER.error("Failed to lookup " + type.getSimpleName() + " types due to missing project files for " + project);
        return List.of();
      }

      var projectManager = manager.getProjectDataModelFor(projectModel);
      return projectManager.search(kinds).type(type).findDeep();
    } catch (ResourceDataModelException ex) {
      LOGGER.error("Failed to lookup " + type.getSimpleName() + " types for " + project, ex);
      return List.of();
    }
  }

}
