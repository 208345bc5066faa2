/*
 * Brings the intermediate event records of a process model version in line with the intermediate
 * task creator elements of its project. Unlike the start deployers, it keeps existing records and
 * pairs them with elements by raw process element id. A matched record is updated in place, an
 * unmatched element gets a new record, and records that no element claimed are deleted at the end.
 * Any exception raised during the search or the update is rethrown wrapped in a RuntimeException.
 */
package ch.veltavan.ivy.process.rdm.impl.deploy;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.deployment.DeploymentContext;
import ch.veltavan.ivy.deployment.restricted.IProjectResourceDeployer;
import ch.veltavan.ivy.process.model.element.JavaBeanBased;
import ch.veltavan.ivy.process.model.element.event.intermediate.IntermediateTaskCreator;
import ch.veltavan.ivy.process.model.element.event.start.value.RequestPath;
import ch.veltavan.ivy.process.model.service.TaskService;
import ch.veltavan.ivy.process.rdm.IProcessManager;
import ch.veltavan.ivy.workflow.IIntermediateEventElement;
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;

import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

public class ProcessIntermediateEventDeployer implements IProjectResourceDeployer {

  @Inject
  private IProcessManager manager;

  @Override
  public void deploy(IProcessModelVersion pmv, DeploymentContext context) {
    new PmvDeployer(IWorkflowProcessModelVersion.of(pmv), context).execute();
  }

  @Override
  public List<String> categories() {
    return List.of(
            "engine",
            "designer",
            "bpm.exec", "workflow");
  }

  private class PmvDeployer {

    private final IWorkflowProcessModelVersion pmv;
    private final DeploymentContext context;

    PmvDeployer(IWorkflowProcessModelVersion pmv, DeploymentContext context) {
      this.pmv = pmv;
      this.context = context;
    }

    void execute() {
      try {
        List<JavaBeanBased> elements = findProcessIntermediateEventElementsInProject();
        updateProcessIntermediateEventElementsInPmv(elements);
      }
      catch (Exception ex) {
        throw new RuntimeException("Failed to deploy intermediate events", ex);
      }
    }

    private List<JavaBeanBased> findProcessIntermediateEventElementsInProject() {
      // The search asks for every Java bean based element and keeps only the intermediate task
      // creators. The list stays typed as JavaBeanBased so the helpers can read the pid, name,
      // class and configuration.
      return new ProcessDeployRepo(manager).findInProject(context, pmv, JavaBeanBased.class).stream()
          .filter(IntermediateTaskCreator.class::isInstance)
          .collect(Collectors.toList());
    }

    private void updateProcessIntermediateEventElementsInPmv(List<JavaBeanBased> elements) {
      // Existing records are indexed by process element id, so each project element is paired with
      // a single lookup.
      var existingIntermediateEventElements = new HashMap<String, IIntermediateEventElement>();
      for (IIntermediateEventElement existingIntermediateEventElement : pmv.getIntermediateEventElements()) {
        existingIntermediateEventElements.put(existingIntermediateEventElement.getProcessElementId(),
            existingIntermediateEventElement);
      }
      for (JavaBeanBased element : elements) {
        // remove is used rather than get, so whatever is left in the map afterwards is exactly the
        // set of records that no element claimed. If two elements share a pid, the second one gets
        // null and goes on to createIntermediateEvent.
        var intermediateEventElement = existingIntermediateEventElements.remove(element.getPid().getRawPid());
        if (intermediateEventElement == null) {
          createIntermediateEvent(pmv, element);
        } else {
          updateIntermediateEvent(element, intermediateEventElement);
        }
      }
      // These records belong to no current intermediate task creator in the project, so they are
      // deleted by id.
      for (String processElementId : existingIntermediateEventElements.keySet()) {
        pmv.deleteIntermediateEventElement(processElementId);
      }
    }

  }

  /**
   * Overwrites the name, description, bean class and configuration, and leaves the record's link
   * paths and process element id as they were.
   */
  private static void updateIntermediateEvent(JavaBeanBased element,
      IIntermediateEventElement intermediateEventElement) {
    intermediateEventElement.setName(element.getName());
    intermediateEventElement.setDescription(element.getDescription());
    intermediateEventElement.setIntermediateEventBeanClassName(getBeanClass(element));
    intermediateEventElement.setConfiguration(element.getUserConfig().configs());
  }

  private static IIntermediateEventElement createIntermediateEvent(IWorkflowProcessModelVersion pmv, JavaBeanBased element) {
    // The link path comes from the task service for the element, not from a request path stored on
    // the element the way start events have one.
    RequestPath startLink = TaskService.of(element).taskRequest();
    return pmv.createIntermediateEventElement(
        startLink.getLinkPath(),
        startLink.getUserFriendlyRequestPath(),
        element.getName(),
        element.getDescription(),
        element.getPid().getRawPid(),
        getBeanClass(element),
        element.getUserConfig().configs());
  }

  private static String getBeanClass(JavaBeanBased element) {
    return element.getJavaClass().getClassName();
  }
}
