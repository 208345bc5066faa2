/*
 * Brings the intermediate event elements of a process model version in line with the project's
 * elements that create intermediate tasks. Instead of deleting everything first, it keys the
 * existing elements by process element id. It updates those whose id equals the raw pid of a found
 * element, creates those with no match, and deletes the ones left over. The deployer reports two
 * steps, find and then update. Any exception from them is rethrown wrapped in a RuntimeException,
 * while the context is still closed in finally.
 */
package ch.veltavan.ivy.process.internal.deploy;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.deployment.DeploymentContext;
import ch.veltavan.ivy.deployment.restricted.IProjectResourceDeployer;
import ch.veltavan.ivy.process.IProcessManager;
import ch.veltavan.ivy.process.model.element.JavaBeanBased;
import ch.veltavan.ivy.process.model.element.event.intermediate.IntermediateTaskCreator;
import ch.veltavan.ivy.process.restricted.deploy.ProcessDeployRepo;
import ch.veltavan.ivy.workflow.IIntermediateEventElement;
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;

import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

public class ProcessIntermediateEventDeployer implements IProjectResourceDeployer
{
  @Inject
  private IProcessManager manager;

  @Override
  public void deploy(IProcessModelVersion targetPmv, DeploymentContext context) {
    new PmvDeployer(IWorkflowProcessModelVersion.of(targetPmv)).execute(context);
  }

  @Override
  public List<String> categories() {
    return List.of(
            "engine",
            "designer",
            "bpm.exec",
            "workflow");
  }

  private class PmvDeployer {
    private final IWorkflowProcessModelVersion pmv;

    PmvDeployer(IWorkflowProcessModelVersion pmv) {
      this.pmv = pmv;
    }

    void execute(DeploymentContext context) {
      context.beginTask("Deploy process starts.", 2);
      try {
        // findInProject is asked for JavaBeanBased elements, and the filter below keeps only those
        // that are also IntermediateTaskCreator instances.
        List<JavaBeanBased> elements = findProcessIntermediateEventElementsInProject(context.newSubContext());

        updateProcessIntermediateEventElementsInPmv(elements, context.newSubContext());
      }
      catch (Exception ex) {
        throw new RuntimeException("Failed to deploy intermediate events", ex);
      } finally {
        context.done();
      }
    }

    private List<JavaBeanBased> findProcessIntermediateEventElementsInProject(DeploymentContext context) {
      // The filter is what makes the cast in createIntermediateEvent hold for every element passed
      // on.
      return new ProcessDeployRepo(manager).findInProject(context, pmv, JavaBeanBased.class).stream()
              .filter(IntermediateTaskCreator.class::isInstance)
              .collect(Collectors.toList());
    }

    private void updateProcessIntermediateEventElementsInPmv(List<JavaBeanBased> elements,
            DeploymentContext context) {
      HashMap<String, IIntermediateEventElement> existingIntermediateEventElements = new HashMap<>();
      // One unit for building the map, one per project element, and one for the deletion sweep;
      // for example, three elements give a task of five units.
      context.beginTask("Update process starts", elements.size() + 2);
      try {
        for (IIntermediateEventElement existingIntermediateEventElement : pmv.getIntermediateEventElements()) {
          existingIntermediateEventElements.put(existingIntermediateEventElement.getProcessElementId(),
                  existingIntermediateEventElement);
        }
        context.worked();

        for (JavaBeanBased element : elements) {
          // remove both looks up the match and marks it as handled, so whatever stays in the map
          // afterwards had no project element. Example: existing ids A and B, project pids B and
          // C: B is updated, C created and A deleted.
          var intermediateEventElement = existingIntermediateEventElements.remove(element.getPid().getRawPid());
          if (intermediateEventElement == null) {
            createIntermediateEvent(pmv, element);
          } else {
            updateIntermediateEvent(element, intermediateEventElement);
          }
          context.worked();
        }

        // The loop only reads the map, so iterating its key set while deleting from the version
        // does not disturb the iteration.
        for (String processElementId : existingIntermediateEventElements.keySet()) {
          pmv.deleteIntermediateEventElement(processElementId);
        }
        context.worked();
      } finally {
        context.done();
      }
    }
  }

  /**
   * Only name, description, bean class and configuration are refreshed; the link path and
   * user-friendly path of an existing element keep the values it was created with.
   */
  private static void updateIntermediateEvent(JavaBeanBased element,
          IIntermediateEventElement intermediateEventElement) {
    intermediateEventElement.setName(element.getName());
    intermediateEventElement.setDescription(element.getDescription());
    intermediateEventElement.setIntermediateEventBeanClassName(getBeanClass(element));
    intermediateEventElement.setIntermediateEventBeanConfiguration(element.getUserConfig().getRawValue());
  }

  private static IIntermediateEventElement createIntermediateEvent(IWorkflowProcessModelVersion pmv, JavaBeanBased element) {
    // The start link comes from the task configuration of the creator, not from the element
    // itself.
    var startLink = ((IntermediateTaskCreator)element).getTaskConfig().getStartLink();
    return pmv.createIntermediateEventElement(
            startLink.getLinkPath(),
            startLink.getUserFriendlyRequestPath(),
            element.getName(),
            element.getDescription(),
            element.getPid().getRawPid(),
            getBeanClass(element),
            element.getUserConfig().getRawValue());
  }

  private static String getBeanClass(JavaBeanBased element) {
    return element.getJavaClass().getClassName();
  }

}
