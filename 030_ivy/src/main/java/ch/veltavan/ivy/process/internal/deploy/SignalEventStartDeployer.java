/*
 * Rebuilds the signal start elements of a process model version from the project's
 * SignalStartEvent elements. It uses three reported steps: delete every existing signal start
 * element, find the signal starts through ProcessDeployRepo, and create one element per found
 * event. Any exception from these steps is rethrown wrapped in a RuntimeException, and the context
 * is still closed in finally. createSignalStart builds a process element from pid, name and
 * description and wraps it with the link paths in a start definition. It then registers that
 * definition together with the signal code and the attach-to-business-case flag.
 */
package ch.veltavan.ivy.process.internal.deploy;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.deployment.DeploymentContext;
import ch.veltavan.ivy.deployment.restricted.IProjectResourceDeployer;
import ch.veltavan.ivy.process.IProcessManager;
import ch.veltavan.ivy.process.model.element.event.start.SignalStartEvent;
import ch.veltavan.ivy.process.restricted.deploy.ProcessDeployRepo;
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;
import ch.veltavan.ivy.workflow.StartElementDefinition;
import ch.veltavan.ivy.workflow.WorkflowProcessElement;
import ch.veltavan.ivy.workflow.signal.IStartSignalEventElement;

import java.util.List;

import javax.inject.Inject;

public class SignalEventStartDeployer implements IProjectResourceDeployer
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

  private class PmvDeployer
  {
    private final IWorkflowProcessModelVersion pmv;

    public PmvDeployer(IWorkflowProcessModelVersion pmv) {
      this.pmv = pmv;
    }

    public void execute(DeploymentContext context) {
      // The three units match the three sub contexts opened below.
      context.beginTask("Deploy process signal event starts.", 3);
      try {
        deleteProcessSignalEventStartsInPmv(context.newSubContext());

        List<SignalStartEvent> signalEventStarts = findSignalStartEventsInProject(context.newSubContext());

        updateProcessSignalEventStartsInPmv(signalEventStarts, context.newSubContext());
      } catch (Exception ex) {
        throw new RuntimeException("Failed to deploy SignalStartEvents", ex);
      } finally {
        context.done();
      }
    }

    private void deleteProcessSignalEventStartsInPmv(DeploymentContext context) {
      List<IStartSignalEventElement> startSignalEventElements = pmv.getStartSignalEventElements();
      context.beginTask("Delete process signal event starts", startSignalEventElements.size());
      try {
        for (var startSignalEventElement : startSignalEventElements) {
          // Unlike the other start deployers, elements are deleted by passing the element itself
          // rather than its request path.
          pmv.deleteStartSignalEventElement(startSignalEventElement);
          context.worked();
        }
      } finally {
        context.done();
      }
    }

    private List<SignalStartEvent> findSignalStartEventsInProject(DeploymentContext context) {
      return new ProcessDeployRepo(manager).findInProject(context, pmv, SignalStartEvent.class);
    }

    private void updateProcessSignalEventStartsInPmv(List<SignalStartEvent> signalStartEvents, DeploymentContext context) {
      // One unit per found signal start; an empty list leaves the version with no signal start
      // elements.
      context.beginTask("Update process signal event starts.", signalStartEvents.size());
      try {
        for (var signalStartEvent : signalStartEvents) {
          createSignalStart(pmv, signalStartEvent);
          context.worked();
        }
      } finally {
        context.done();
      }
    }

  }

  private static IStartSignalEventElement createSignalStart(IWorkflowProcessModelVersion pmv, SignalStartEvent signalStartEvent) {
    // The lookup goes through the general start element search, and the result is reused only when
    // it is a signal start element. A null result or another kind of start under the same path
    // falls through to creation.
    var existingStart = pmv.findStartElement(signalStartEvent.getRequestPath().getLinkPath());
    if (existingStart instanceof IStartSignalEventElement) {
      return (IStartSignalEventElement) existingStart;
    }

    WorkflowProcessElement processElement = new WorkflowProcessElement(
            signalStartEvent.getPid().getRawPid(),
            signalStartEvent.getName(),
            signalStartEvent.getDescription());

    StartElementDefinition startDefinition = new StartElementDefinition(
            processElement,
            signalStartEvent.getRequestPath().getLinkPath(),
            signalStartEvent.getRequestPath().getUserFriendlyRequestPath());

    return pmv.createStartSignalEventElement(
            startDefinition,
            signalStartEvent.getSignalCode(),
            signalStartEvent.shouldAttachToBusinessCase());
  }

}
