/*
 * Operations the engine uses to resolve and perform process calls and to convert call stacks
 * between the engine form and the workflow ICallStack form.
 */
package ch.veltavan.ivy.bpm.engine.internal.core;

import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.ProcessCallTargetId;
import ch.veltavan.ivy.workflow.ICallStack;

public interface ICallService {

  public ProcessCallTarget getProcessCallTarget(ProcessCallTargetId target);

  public ProcessToken call(ProcessCallTarget target, ProcessToken callingToken);

  void continueAtCallerAfterInterrupt(ProcessToken sourceToken);

  public ICallStack toWorkflowCallStack(CallStack callStack);

  public CallStack toEngineCallStack(ICallStack callStack);
}
