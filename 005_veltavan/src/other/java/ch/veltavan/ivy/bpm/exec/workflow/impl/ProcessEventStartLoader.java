/*
 * Rebuilds the Java-based start event elements of a project's workflow process model version.
 * Loader binds the version once, so clearing and creating act on the same instance. It clears that
 * version's start event elements, then finds every JavaBasedStartEvent in the project through
 * ProcessLoaderRepo and hands each one to createStart. createStart adds one element per request
 * link path. Because it is public and static, it can also add a single start outside a full
 * reload.
 */
package ch.veltavan.ivy.bpm.exec.workflow.impl;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.process.model.element.event.start.JavaBasedStartEvent;
import ch.veltavan.ivy.process.rdm.IProcessManager;
import ch.veltavan.ivy.workflow.IStartEventElement;
import ch.veltavan.ivy.workflow.internal.pmv.NewStartEventElement;
import ch.veltavan.ivy.workflow.internal.pmv.WorkflowElementsLoader;
import ch.veltavan.ivy.workflow.internal.pmv.WorkflowProcessModelVersion;

import jakarta.inject.Inject;

import java.util.List;

public class ProcessEventStartLoader implements WorkflowElementsLoader {

  @Inject
  private IProcessManager manager;

  @Override
  public void load(Project project) {
    new Loader(project).execute();
  }

  private class Loader {
    private final WorkflowProcessModelVersion pmv;

    Loader(Project project) {
      this.pmv = WorkflowProcessModelVersion.of(project);
    }

    void execute() {
      // Clearing must come first. createStart reuses any element already stored under the same
      // link path, so without the clear, previously loaded definitions would stay unchanged.
      pmv.clearStartEventElements();
      var programStarts = findProgramStartsInProject();
      updateProcessEventStartsInPmv(programStarts);
    }

    private List<JavaBasedStartEvent> findProgramStartsInProject() {
      return new ProcessLoaderRepo(manager).findInProject(pmv.project(), JavaBasedStartEvent.class);
    }

    private void updateProcessEventStartsInPmv(List<JavaBasedStartEvent> programStarts) {
      for (var programStart : programStarts) {
        createStart(pmv, programStart);
      }
    }
  }

  public static IStartEventElement createStart(WorkflowProcessModelVersion pmv, JavaBasedStartEvent config) {
    // The lookup is by request link path. When two events share a path, the first one processed
    // creates the element, and each later one just gets that element back.
    var existingStart = pmv.findStartEventElement(config.getRequestPath().getLinkPath());
    if (existingStart != null) {
      return existingStart;
    }
    var newElement = NewStartEventElement.create()
            .requestPath(config.getRequestPath().getLinkPath())
            .userFriendlyRequestPath(config.getRequestPath().getUserFriendlyRequestPath())
            .name(config.getName())
            .description(config.getDescription())
            .pid(config.getPid().getRawPid())
            .clazz(config.getJavaClass().getClassName())
            .config(config.getUserConfig().configs())
            .roles(config.getRequiredPermissions().roles())
            .toElement();
    return pmv.create(newElement);
  }
}
