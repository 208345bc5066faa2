/*
 * Rebuilds the signal start elements of a workflow process model version from the SignalStartEvent
 * elements found in its project. load hands the version to a fresh PmvLoader. The loader clears
 * the version's start signal event elements, looks up all SignalStartEvents through
 * ProcessLoaderRepo using the injected process manager, and passes each one to createSignalStart.
 * That method returns a start already registered under the event's request link path. Otherwise it
 * builds a process element, a start definition and a new signal start element and registers them
 * with pmv.create.
 */
package ch.veltavan.ivy.process.rdm.impl.load;

import ch.veltavan.ivy.process.model.element.event.start.SignalStartEvent;
import ch.veltavan.ivy.process.rdm.IProcessManager;
import ch.veltavan.ivy.workflow.IWorkflowProcessModelVersion;
import ch.veltavan.ivy.workflow.StartElementDefinition;
import ch.veltavan.ivy.workflow.WorkflowProcessElement;
import ch.veltavan.ivy.workflow.internal.pmv.NewStartSignalEventElement;
import ch.veltavan.ivy.workflow.internal.pmv.WorkflowElementsLoader;
import ch.veltavan.ivy.workflow.internal.pmv.WorkflowProcessModelVersion;
import ch.veltavan.ivy.workflow.signal.IStartSignalEventElement;

import jakarta.inject.Inject;

import java.util.List;

public class SignalEventStartLoader implements WorkflowElementsLoader {

  /**
   * Filled in by injection; it must be set before load runs, because the inner loader reads it
   * when it queries the project.
   */
  @Inject
  private IProcessManager manager;

  @Override
  public void load(IWorkflowProcessModelVersion pmv) {
    // A new loader per call keeps the cast version local to one load, so no state carries over
    // between versions.
    new PmvLoader(pmv).execute();
  }

  /**
   * Non-static so that it can reach the outer loader's injected manager.
   */
  private class PmvLoader {

    private final WorkflowProcessModelVersion pmv;

    public PmvLoader(IWorkflowProcessModelVersion pmv) {
      // The cast requires the concrete WorkflowProcessModelVersion. It runs in the constructor,
      // outside execute's try block, so a ClassCastException here is not wrapped in the deploy
      // RuntimeException.
      this.pmv = (WorkflowProcessModelVersion) pmv;
    }

    public void execute() {
      try {
        // Clearing runs before the lookup and recreation. All three steps share one try block, so
        // a failure in any of them becomes the same RuntimeException with the cause attached.
        pmv.clearStartSignalEventElements();
        var signalEventStarts = findSignalStartEventsInProject();
        updateProcessSignalEventStartsInPmv(signalEventStarts);
      } catch (Exception ex) {
        throw new RuntimeException("Failed to deploy SignalStartEvents", ex);
      }
    }

    private List<SignalStartEvent> findSignalStartEventsInProject() {
      return new ProcessLoaderRepo(manager).findInProject(pmv, SignalStartEvent.class);
    }

    private void updateProcessSignalEventStartsInPmv(List<SignalStartEvent> signalStartEvents) {
      for (var signalStartEvent : signalStartEvents) {
        createSignalStart(pmv, signalStartEvent);
      }
    }

  }

  /**
   * The link path of the request path is the identity key, so two events with the same link path
   * lead to a single start element.
   */
  private static IStartSignalEventElement createSignalStart(WorkflowProcessModelVersion pmv,
          SignalStartEvent signalStartEvent) {
    // check via requestPath if there is already a start
    var existingStart = pmv.findStartElement(signalStartEvent.getRequestPath().getLinkPath());
    // Only an existing element of the signal start type is reused; a start of another type under
    // the same path falls through and a new element is created.
    if (existingStart instanceof IStartSignalEventElement event) {
      return event;
    }
    // create new one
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
    var newElement = NewStartSignalEventElement.create()
            .startDefinition(startDefinition)
            .signalCodePattern(signalStartEvent.getSignalCode())
            .attachToBusinessCase(signalStartEvent.shouldAttachToBusinessCase())
            .toElement();
    // The caller discards the returned element; only the registration inside pmv matters to the
    // load.
    return pmv.create(newElement);
  }

}
