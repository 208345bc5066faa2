/*
 * Rebuilds the signal start records of a process model version from the signal start events in its
 * project. A deploy call deletes every existing signal start record, searches the project through
 * ProcessDeployRepo and creates one record per event. Any exception in these steps is rethrown
 * wrapped in a RuntimeException. Each record is built from a process element (pid, name,
 * description) and a start definition (link and user-friendly paths), plus the signal code and the
 * business case flag.
 */
package ch.veltavan.ivy.process.rdm.impl.deploy;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.deployment.DeploymentContext;
import ch.veltavan.ivy.deployment.restricted.IProjectResourceDeployer;
import ch.veltavan.ivy.process.model.element.event.start.SignalStartEvent;
import ch.veltavan.ivy.process.rdm.IProcessManager;
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;
import ch.veltavan.ivy.workflow.StartElementDefinition;
import ch.veltavan.ivy.workflow.WorkflowProcessElement;
import ch.veltavan.ivy.workflow.signal.IStartSignalEventElement;

import java.util.List;

import javax.inject.Inject;

@SuppressWarnings("restriction")
public class SignalEventStartDeployer implements IProjectResourceDeployer {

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

    public PmvDeployer(IWorkflowProcessModelVersion pmv, DeploymentContext context) {
      this.pmv = pmv;
      this.context = context;
    }

    public void execute() {
      try {
        deleteProcessSignalEventStartsInPmv();
        var signalEventStarts = findSignalStartEventsInProject();
        updateProcessSignalEventStartsInPmv(signalEventStarts);
      }
      catch (Exception ex) {
        throw new RuntimeException("Failed to deploy SignalStartEvents", ex);
      }
    }

    private void deleteProcessSignalEventStartsInPmv() {
      for (IStartSignalEventElement startSignalEventElement : pmv.getStartSignalEventElements()) {
        // Records here are deleted by passing the record object itself, where the other start
        // deployers delete by request path.
        pmv.deleteStartSignalEventElement(startSignalEventElement);
      }
    }

    private List<SignalStartEvent> findSignalStartEventsInProject() {
      return new ProcessDeployRepo(manager).findInProject(context, pmv, SignalStartEvent.class);
    }

    private void updateProcessSignalEventStartsInPmv(List<SignalStartEvent> signalStartEvents) {
      for (SignalStartEvent signalStartEvent : signalStartEvents) {
        createSignalStart(pmv, signalStartEvent);
      }
    }
  }

  private static IStartSignalEventElement createSignalStart(IWorkflowProcessModelVersion pmv,
      SignalStartEvent signalStartEvent) {
    // The lookup uses the general start element search, so a start at this link path only counts
    // if it is a signal start. Anything else falls through, and a signal start is created on that
    // same path.
    var existingStart = pmv.findStartElement(signalStartEvent.getRequestPath().getLinkPath());
    if (existingStart instanceof IStartSignalEventElement event) {
      return event;
    }

    // The pid object is passed as it is, not as its raw string the way the other deployers pass
    // it.
    var processElement = WorkflowProcessElement.create()
            .pid(signalStartEvent.getPid())
            .name(signalStartEvent.getName())
            .description(signalStartEvent.getDescription())
            .toElement();
    var startDefinition = StartElementDefinition.create()
            .element(processElement)
            .requestPath(signalStartEvent.getRequestPath().getLinkPath())
            .userFriendlyRequestPath(signalStartEvent.getRequestPath().getUserFriendlyRequestPath())
            .toDefinition();
    // The flag says whether the started case is attached to a business case; it is passed through
    // unchanged from the event.
    return pmv.createStartSignalEventElement(
            startDefinition,
            signalStartEvent.getSignalCode(),
            signalStartEvent.shouldAttachToBusinessCase() );
  }
}
