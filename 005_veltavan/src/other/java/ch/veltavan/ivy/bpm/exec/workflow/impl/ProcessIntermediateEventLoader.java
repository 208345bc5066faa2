/*
 * Rebuilds the intermediate event elements of a project's workflow process model version. The
 * source is the project's JavaBeanBased elements that are also IntermediateTaskCreator instances.
 * Loader clears the version's intermediate elements, searches the project through
 * ProcessLoaderRepo, filters the result, and creates one element per match. Any exception from
 * these steps is rethrown wrapped in a RuntimeException that keeps the original cause.
 */
package ch.veltavan.ivy.bpm.exec.workflow.impl;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.process.model.element.JavaBeanBased;
import ch.veltavan.ivy.process.model.element.event.intermediate.IntermediateTaskCreator;
import ch.veltavan.ivy.process.model.service.TaskService;
import ch.veltavan.ivy.process.rdm.IProcessManager;
import ch.veltavan.ivy.workflow.IIntermediateEventElement;
import ch.veltavan.ivy.workflow.internal.pmv.NewIntermediateEventElement;
import ch.veltavan.ivy.workflow.internal.pmv.WorkflowElementsLoader;
import ch.veltavan.ivy.workflow.internal.pmv.WorkflowProcessModelVersion;

import jakarta.inject.Inject;

import java.util.List;

public class ProcessIntermediateEventLoader implements WorkflowElementsLoader {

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
      try {
        pmv.clearIntermediateEventElements();
        var elements = findProcessIntermediateEventElementsInProject();
        updateProcessIntermediateEventElementsInPmv(elements);
      } catch (Exception ex) {
        throw new RuntimeException("Failed to deploy intermediate events", ex);
      }
    }

    private List<JavaBeanBased> findProcessIntermediateEventElementsInProject() {
      // Searches for the broader JavaBeanBased type and narrows by instanceof to
      // IntermediateTaskCreator. Stream.toList yields an unmodifiable list.
      return new ProcessLoaderRepo(manager).findInProject(pmv.project(), JavaBeanBased.class).stream()
              .filter(IntermediateTaskCreator.class::isInstance)
              .toList();
    }

    private void updateProcessIntermediateEventElementsInPmv(List<JavaBeanBased> elements) {
      for (var element : elements) {
        createIntermediateEvent(pmv, element);
      }
    }
  }

  /**
   * Unlike the start loaders, this does not look up an existing element first, so every matching
   * element leads to a create call. The request path comes from the element's task request link.
   */
  private static IIntermediateEventElement createIntermediateEvent(WorkflowProcessModelVersion pmv,
          JavaBeanBased element) {
    var startLink = TaskService.of(element).taskRequest();
    var newElement = NewIntermediateEventElement.create()
            .requestPath(startLink.getLinkPath())
            .name(element.getName())
            .description(element.getDescription())
            .pid(element.getPid().getRawPid())
            .clazz(getBeanClass(element))
            .configs(element.getUserConfig().configs())
            .toElement();
    return pmv.create(newElement);
  }

  private static String getBeanClass(JavaBeanBased element) {
    return element.getJavaClass().getClassName();
  }
}
