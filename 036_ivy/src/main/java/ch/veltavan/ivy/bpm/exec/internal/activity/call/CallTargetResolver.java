/*
 * Finds the start element a call signature points at. The process is looked up by its name path
 * with overrides honoured, and its model is searched for a start whose signature matches the
 * target's, ignoring return type. resolve turns a found call start into an id pairing the owning
 * project's engine with the start's pid, and fails when nothing matches. resolveCallSubStart and
 * resolveTriggerStart turn a BpmError into null instead. Call starts and request starts share one
 * signature filter, so both are matched the same way.
 */
package ch.veltavan.ivy.bpm.exec.internal.activity.call;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngine;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngineManager;
import ch.veltavan.ivy.bpm.engine.restricted.error.BpmSystemErrorBuilder;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ProcessCallTargetId;
import ch.veltavan.ivy.bpm.error.BpmError;
import ch.veltavan.ivy.process.model.element.activity.value.ProcessCallSignature;
import ch.veltavan.ivy.process.model.element.event.start.CallSubStart;
import ch.veltavan.ivy.process.model.element.event.start.CallableStartEvent;
import ch.veltavan.ivy.process.model.element.event.start.RequestStart;
import ch.veltavan.ivy.process.model.search.By;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;

import jakarta.inject.Inject;

public class CallTargetResolver {

  private final IProjectProcessManager projectProcessManager;
  private final IBpmEngineManager engineManager;


  @Inject
  public CallTargetResolver(IBpmEngineManager engineManager, IProjectProcessManager projectProcessManager) {
    this.engineManager = engineManager;
    this.projectProcessManager = projectProcessManager;
  }

  /**
   * Leaves engineManager null, so only the start lookups are usable; resolve needs the engine
   * manager to pick the target engine.
   */
  public CallTargetResolver(IProjectProcessManager projectProcessManager) {
    this.engineManager = null;
    this.projectProcessManager = projectProcessManager;
  }

  public ProcessCallTargetId resolve(ProcessCallSignature callTarget) {
    IProcess proc = getProcess(callTarget);

    CallSubStart callStart = getCallSubStart(callTarget, proc);

    // Pairs the engine of the process's project with the pid of the matched call start.
    return new ProcessCallTargetId(getTargetBpmEngine(proc), callStart.getPid());
  }

  /**
   * Returns null when the process or start lookup throws a BpmError, so callers must check for
   * null.
   */
  public CallSubStart resolveCallSubStart(ProcessCallSignature callTarget) {
    try {
      IProcess proc = getProcess(callTarget);
      return getCallSubStart(callTarget, proc);
    } catch (BpmError ex) {
      return null;
    }
  }

  private CallSubStart getCallSubStart(ProcessCallSignature callTarget, IProcess proc) {
    CallSubStart callStart =
            proc.getModel()
            .search().type(CallSubStart.class)
            .and(new CallSignatureFilter(callTarget))
            .findOneDeep();
    // A null from the search means no call start carries the target's signature; this becomes a
    // system error that keeps the target as an attribute.
    if (callStart == null) {
      throw BpmSystemErrorBuilder.create()
              .withMessage("Could not resolve call target element: {0}")
              .withAttribute("callTarget", callTarget)
              .build();
    }
    return callStart;
  }

  /**
   * Same contract as resolveCallSubStart, but it looks for a request start carrying the signature.
   */
  public RequestStart resolveTriggerStart(ProcessCallSignature callTarget) {
    try {
      IProcess proc = getProcess(callTarget);
      return getRequestStart(callTarget, proc);
    } catch (BpmError ex) {
      return null;
    }
  }

  private RequestStart getRequestStart(ProcessCallSignature callTarget, IProcess proc) {
    ch.veltavan.ivy.process.model.Process process = proc.getModel();
    RequestStart requestStart = process.search().type(RequestStart.class)
            .and(new CallSignatureFilter(callTarget))
            .findOneDeep();
    if (requestStart == null) {
      throw BpmSystemErrorBuilder.create()
              .withMessage("Could not resolve call target element: {0}")
              .withAttribute("callTarget", callTarget)
              .build();
    }
    return requestStart;
  }

  private IProcess getProcess(ProcessCallSignature callTarget) {
    String fullName = callTarget.getProcessName().getName();
    // The process name's full path selects the process with overrides respected. An unknown path
    // raises a system error rather than returning null.
    IProcess proc = projectProcessManager.findProcessByPathRespectOverrides(fullName);
    if (proc == null) {
      throw BpmSystemErrorBuilder.create()
              .withMessage("Could not resolve call target process: {0}")
              .withAttribute("callTarget", callTarget)
              .build();

    }
    return proc;
  }

  private IBpmEngine getTargetBpmEngine(IProcess proc) {
    // The engine is the one for the process model version of the project that owns the target
    // process.
    IProcessModelVersion pmv = IProcessModelVersion.of(proc.project());
    return engineManager.getBpmEngine(pmv);
  }

  /**
   * Matches any callable start whose signature equals the target's, with return type ignored. For
   * example, two signatures that differ only in their return type still match.
   */
  private static final class CallSignatureFilter implements By.Filter<CallableStartEvent> {

    private final ProcessCallSignature callTarget;

    private CallSignatureFilter(ProcessCallSignature callTarget) {
      this.callTarget = callTarget;
    }

    @Override
    public boolean matches(CallableStartEvent element) {
      return callTarget.getSignature().equalsIgnoreReturn(element.getSignature());
    }

  }
}
