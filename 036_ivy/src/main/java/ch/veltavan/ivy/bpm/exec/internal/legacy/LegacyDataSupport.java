/*
 * Resolves, for a sub-process call element identified by its PID, the PID of the start element it
 * calls, within a given process model version. It finds the project's process manager, loads the
 * caller's process, and searches it for a SubProcessCall with that PID. The call's target text is
 * resolved through CallTargetResolver. Every lookup that yields null, and an empty call target,
 * ends with a null result instead of an exception.
 */
package ch.veltavan.ivy.bpm.exec.internal.legacy;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.legacy.ILegacyDataSupport;
import ch.veltavan.ivy.bpm.exec.internal.activity.call.CallTargetResolver;
import ch.veltavan.ivy.process.model.element.activity.SubProcessCall;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;

public class LegacyDataSupport implements ILegacyDataSupport {

  public LegacyDataSupport() {
  }

  @Override
  public PID getCalleeStartPidFromCallerConfig(IProcessModelVersion pmv, PID callerId) {
    // A project without a process manager has nothing to search, so the result is null.
    var projectProcessManager = IProjectProcessManager.of(pmv.project());
    if (projectProcessManager == null) {
      return null;
    }

    var call = getSubProcessCall(projectProcessManager, callerId);
    if (call == null) {
      return null;
    }

    var callTarget = call.getCallTarget();
    // An unset or empty target means the call points nowhere, so resolution is skipped.
    if (callTarget == null || callTarget.isEmpty()) {
      return null;
    }

    // The resolver works against the same project process manager, so targets resolve within the
    // caller's project.
    var callTargetResolver = new CallTargetResolver(projectProcessManager);
    var callStart = callTargetResolver.resolveCallSubStart(callTarget);
    if (callStart == null) {
      return null;
    }

    return callStart.getPid();
  }

  private SubProcessCall getSubProcessCall(
      IProjectProcessManager projectProcessManager,
      PID callerId) {

    // The caller PID carries its process GUID, which selects the process to search.
    var processRdm = projectProcessManager.findProcess(callerId.getProcessGuid(), true);
    if (processRdm == null) {
      return null;
    }

    // The deep search also looks inside nested elements, and the type filter ensures only a
    // SubProcessCall with that PID is returned.
    return processRdm.getModel().search()
        .pid(callerId)
        .type(SubProcessCall.class)
        .findOneDeep();
  }
}
