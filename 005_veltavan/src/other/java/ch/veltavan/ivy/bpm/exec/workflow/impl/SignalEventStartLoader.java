/*
 * Rebuilds the signal start event elements of a project's workflow process model version from
 * every SignalStartEvent in the project. Loader clears the version's signal start elements, finds
 * the events through ProcessLoaderRepo and creates one element per event, wrapping any exception
 * in a RuntimeException. Each element is built in three layers. A process element carries the pid,
 * name and description. A start definition adds the request paths. The signal element adds the
 * signal code pattern and the business-case flag.
 */
package ch.veltavan.ivy.bpm.exec.workflow.impl;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.process.model.element.event.start.SignalStartEvent;
import ch.veltavan.ivy.process.rdm.IProcessManager;
import ch.veltavan.ivy.workflow.StartElementDefinition;
import ch.veltavan.ivy.workflow.WorkflowProcessElement;
import ch.veltavan.ivy.workflow.internal.pmv.NewStartSignalEventElement;
import ch.veltavan.ivy.workflow.internal.pmv.WorkflowElementsLoader;
import ch.veltavan.ivy.workflow.internal.pmv.WorkflowProcessModelVersion;
import ch.veltavan.ivy.workflow.signal.IStartSignalEventElement;

import jakarta.inject.Inject;

import java.util.List;

public class SignalEventStartLoader implements WorkflowElementsLoader {

  @Inject
  private IProcessManager manager;

  @Override
  public void load(Project project) {
    new Loader(project).execute();
  }

  private class Loader {
    private final WorkflowProcessModelVersion pmv;

    public Loader(Project project) {
      this.pmv = WorkflowProcessModelVersion.of(project);
    }

    public void execute() {
      try {
        pmv.clearStartSignalEventElements();
        var signalEventStarts = findSignalStartEventsInProject();
        updateProcessSignalEventStartsInPmv(signalEventStarts);
      } catch (Exception ex) {
        // A failure after the clear can leave the signal starts of this version only partly
        // rebuilt.
        throw new RuntimeException("Failed to deploy SignalStartEvents", ex);
      }
    }

    private List<SignalStartEvent> findSignalStartEventsInProject() {
      return new ProcessLoaderRepo(manager).findInProject(pmv.project(), SignalStartEvent.class);
    }

    private void updateProcessSignalEventStartsInPmv(List<SignalStartEvent> signalStartEvents) {
      for (SignalStartEvent signalStartEvent : signalStartEvents) {
        createSignalStart(pmv, signalStartEvent);
      }
    }
  }

  private static IStartSignalEventElement createSignalStart(WorkflowProcessModelVersion pmv,
          SignalStartEvent signalStartEvent) {
    // The lookup uses findStartElement, and a match is reused only if it is already an
    // IStartSignalEventElement. Any other element found at the same link path does not stop a new
    // signal element from being created.
    var existingStart = pmv.findStartElement(signalStartEvent.getRequestPath().getLinkPath());
    if (existingStart instanceof IStartSignalEventElement event) {
      return event;
    }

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

    NewStartSignalEventElement newElement = NewStartSignalEventElement
            .create()
            .startDefinition(startDefinition)
            .signalCodePattern(signalStartEvent.getSignalCode())
            .attachToBusinessCase(signalStartEvent.shouldAttachToBusinessCase())
            .toElement();
    return pmv.create(newElement);
  }

}
