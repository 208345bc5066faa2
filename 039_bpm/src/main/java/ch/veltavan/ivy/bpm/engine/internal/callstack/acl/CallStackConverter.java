/*
 * Turns an engine CallStack into a workflow ICallStack by writing each stack frame as a return
 * address string together with its process data, in the call stack's iteration order. Each string
 * carries the caller's process model version id and raw pid, an optional jump to the callee start,
 * a fixed isExt flag and the call event id. ReturnAddressPathParser and
 * WorkflowClassStackConverter read this format back. A null or empty stack yields null rather than
 * an empty workflow stack.
 */
package ch.veltavan.ivy.bpm.engine.internal.callstack.acl;

import ch.veltavan.ivy.bpm.engine.internal.IEngineExecutionModelAdapter;
import ch.veltavan.ivy.bpm.engine.internal.core.CallStack;
import ch.veltavan.ivy.bpm.engine.internal.core.StackFrame;
import ch.veltavan.ivy.bpm.engine.internal.model.ExecutionModel;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngine;
import ch.veltavan.ivy.scripting.objects.util.IIvyDataObject;
import ch.veltavan.ivy.workflow.ICallStack;

public class CallStackConverter
{
  private final IEngineExecutionModelAdapter bpmEngine;

  private static final String JUMP_PART_START = "/jump=";
  private static final String IS_EXT_JUMP_PART_START = "/isExt=";
  private static final String CALL_EVENT_UUID = "/uuid=";

  public CallStackConverter(IEngineExecutionModelAdapter bpmEngine)
  {
    this.bpmEngine = bpmEngine;
  }

  public ICallStack toWorkflowCallStack(CallStack callStack)
  {
    if (callStack == null || callStack.isEmpty())
    {
      return null;
    }
    // Sized to the frame count, so the loop fills every slot exactly once.
    WorkflowCallStack wfCallStack = new WorkflowCallStack(callStack.size());
    for (StackFrame frame : callStack)
    {
      // Every frame's process data must be an IIvyDataObject; any other type makes this cast throw
      // ClassCastException and ends the conversion.
      wfCallStack.push(toReturnAddressPath(frame), (IIvyDataObject) frame.getProcessData());
    }
    return wfCallStack;
  }

  /**
   * Maps engine {@link StackFrame} to return address path.
   * 
   * Format:
   * pmvId:callerPid/jump=startTaskPid/isExt=true/uuid=callEventId
   */
  private String toReturnAddressPath(StackFrame frame)
  {
    StringBuilder serializedFrame = new StringBuilder();
    serializedFrame.append(getCallerPmvId(frame));
    serializedFrame.append(':');
    serializedFrame.append(getCallerPid(frame));
    // Without a callee start the jump part is left out, and reading the string back then looks the
    // start up in legacy caller configuration.
    if (frame.getCalleeStart() != null)
    {
      serializedFrame.append(JUMP_PART_START);
      serializedFrame.append(frame.getCalleeStart().getId());
    }
    serializedFrame.append(IS_EXT_JUMP_PART_START);
    // isExt is always written as true. For pmv id 12, caller pid X, callee start Y and event id E
    // the result is 12:X/jump=Y/isExt=true/uuid=E.
    serializedFrame.append(true);
    serializedFrame.append(CALL_EVENT_UUID);
    serializedFrame.append(frame.getCallEventId());
    return serializedFrame.toString();
  }

  private String getCallerPid(StackFrame frame)
  {
    return frame.getCaller().getId().getRawPid();
  }
  
  private long getCallerPmvId(StackFrame frame)
  {
    ExecutionModel executionModel = frame.getCaller().getProcess().getExecutionModel();
    // The pmv id comes from the engine that the adapter assigns to the caller's execution model.
    IBpmEngine engine = bpmEngine.getEngineOf(executionModel);
    return engine.getProcessModelVersion().getId();
  }
}
