/*
 * Rebuilds an engine CallStack from a workflow ICallStack, the reverse of CallStackConverter.
 * Entries are read from last to first. Each return address string is parsed, its caller is found
 * in the execution model of the named pmv, and its callee start is found in the model resolved for
 * the entry after it, or in the adapter's current model for the last entry. The call event id is
 * taken from the string or fingerprinted from the process data. Missing models or elements throw
 * IllegalStateException, and a malformed string throws IllegalArgumentException.
 */
package ch.veltavan.ivy.bpm.engine.internal.callstack.acl;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.bpm.engine.internal.IEngineExecutionModelAdapter;
import ch.veltavan.ivy.bpm.engine.internal.core.CallStack;
import ch.veltavan.ivy.bpm.engine.internal.core.StackFrame;
import ch.veltavan.ivy.bpm.engine.internal.model.ExecutionModel;
import ch.veltavan.ivy.bpm.engine.internal.model.ProcessElement;
import ch.veltavan.ivy.bpm.engine.restricted.model.bpmn.legacy.ILegacyDataSupport;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.scripting.objects.util.IIvyDataObject;
import ch.veltavan.ivy.workflow.ICallStack;

import java.util.LinkedList;

public class WorkflowClassStackConverter
{
  private final IEngineExecutionModelAdapter bpmEngine;

  public WorkflowClassStackConverter(IEngineExecutionModelAdapter bpmEngine)
  {
    this.bpmEngine = bpmEngine;
  }

  public CallStack toEngineCallStack(ICallStack workflowCallStack)
  {
    // A null stack yields an empty CallStack, unlike CallStackConverter, which returns null for an
    // empty one.
    if (workflowCallStack == null)
    {
      return new CallStack();
    }

    LinkedList<StackFrame> frames = new LinkedList<>();
    // For entries [A, B], B's callee start is looked up here; B's caller model is then used for
    // A's callee start, and addFirst keeps the order [A, B].
    ExecutionModel calleeExecutionModel = bpmEngine.getExecutionModel();
    for (int pos = workflowCallStack.getReturnAddressPath().length - 1; pos >= 0; pos--)
    {
      // Both arrays are read at the same pos, so the values array must be at least as long as the
      // path array.
      StackFrame frame = toEngineStackFrame(
          workflowCallStack.getReturnAddressPath()[pos],
          workflowCallStack.getValues()[pos],
          calleeExecutionModel);
      frames.addFirst(frame);
      calleeExecutionModel = frame.getCaller().getProcess().getExecutionModel();
    }
    return new CallStack(frames);
  }

  /**
   * Maps return address path to engine {@link StackFrame}.
   * 
   * Format:
   * pmvId:callerPid/jump=startTaskPid/isExt=true/uuid=callEventId
   * <ul>
   * <li>the pmvId: prefix is optional</li>
   * <li>jump=startTaskPid is optional if the callee start task is configured in
   * legacy configuration</li>
   * <li>uuid is optional; without it the id is a fingerprint of the process data</li>
   * </ul>
   */
  private StackFrame toEngineStackFrame(String returnAddressPath, IIvyDataObject processData,
          ExecutionModel calleeExecutionModel)
  {
    ReturnAddressPathParser parser = new ReturnAddressPathParser();
    parser.parse(returnAddressPath);

    ProcessElement caller = toCaller(parser);
    ProcessElement calleeStart = toCalleeStart(parser, calleeExecutionModel);
    String callEventId = toCallEventId(parser, processData);

    return new StackFrame(callEventId, caller, calleeStart, processData);
  }

  private ProcessElement toCaller(ReturnAddressPathParser parser)
  {
    // A null model means no engine is known for that pmv id, so the frame cannot be rebuilt.
    ExecutionModel executionModel = bpmEngine.getExecutionModel(parser.getCallerPmvId());
    if (executionModel == null)
    {
      throw new IllegalStateException("Cannot find process engine for pmv with id " + parser.getCallerPmvId());
    }

    ProcessElement caller = executionModel.getProcessElementWithId(parser.getCallerId());
    if (caller == null)
    {
      throw new IllegalStateException("Cannot find caller " + parser.getCallerId() +
              " in pmv with id " + parser.getCallerPmvId());
    }
    return caller;
  }

  private ProcessElement toCalleeStart(ReturnAddressPathParser parser, ExecutionModel calleeExecutionModel)
  {
    PID calleeStartPid = parser.getCalleeStartId();
    if (calleeStartPid == null)
    {
      // Without a jump part, the start is taken from legacy caller configuration of the callee
      // model's pmv.
      calleeStartPid = getCalleeStartPidFromCallerConfig(calleeExecutionModel, parser.getCallerId());
    }

    ProcessElement calleeStart = calleeExecutionModel.getProcessElementWithId(calleeStartPid);
    if (calleeStart == null)
    {
      throw new IllegalStateException("Cannot find call start event " + calleeStartPid +
              " in pmv with id " + calleeExecutionModel.getId());
    }
    return calleeStart;
  }

  private PID getCalleeStartPidFromCallerConfig(ExecutionModel calleeExecutionModel, PID callerId)
  {
    IProcessModelVersion pmv = bpmEngine.getEngineOf(calleeExecutionModel).getProcessModelVersion();
    // Looked up from the global injector on each call rather than held as a field.
    ILegacyDataSupport legacyDataSupport = DiCore.getGlobalInjector().getInstance(ILegacyDataSupport.class);
    return legacyDataSupport.getCalleeStartPidFromCallerConfig(pmv, callerId);
  }

  private String toCallEventId(ReturnAddressPathParser parser, IIvyDataObject processData)
  {
    String callEventId = parser.getCallEventId();
    // An explicit uuid part wins. Otherwise the id depends only on the hash codes of the process
    // data, so data with the same hashes gets the same id each time.
    if (callEventId != null)
    {
      return callEventId;
    }

    return new UuidFingerprintGenerator(processData).getUuid();
  }
}
