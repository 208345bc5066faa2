/*
 * Turns the BPM engine's call stack into a workflow call stack by serializing each frame into a
 * return address path string and pairing it with that frame's process data. The path written here
 * is the format ReturnAddressPathParser reads back, so the two must change together.
 */
package ch.veltavan.ivy.bpm.engine.internal.callstack.acl;

import ch.veltavan.ivy.bpm.engine.internal.IEngineExecutionModelAdapter;
import ch.veltavan.ivy.bpm.engine.internal.core.CallStack;
import ch.veltavan.ivy.bpm.engine.internal.core.StackFrame;
import ch.veltavan.ivy.bpm.engine.internal.model.ExecutionModel;
import ch.veltavan.ivy.bpm.engine.restricted.IBpmEngine;
import ch.veltavan.ivy.scripting.objects.util.IIvyDataObject;
import ch.veltavan.ivy.workflow.ICallStack;

/**
 * Converter for {@link CallStack} of the BPM engine to the {@link ICallStack} of the Workflow engine.
 */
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
    // A null or empty stack yields null, not an empty workflow stack.
    if (callStack == null || callStack.isEmpty())
    {
      return null;
    }
    WorkflowCallStack wfCallStack = new WorkflowCallStack(callStack.size());
    // Frames are pushed in the stack's own iteration order into arrays sized to exactly that many
    // entries. The cast throws ClassCastException for process data that is not an IIvyDataObject.
    for (StackFrame frame : callStack)
    {
      wfCallStack.push(toReturnAddressPath(frame), (IIvyDataObject)frame.getProcessData());
    }
    return wfCallStack;
  }

  private String toReturnAddressPath(StackFrame frame)
  {
    // For project 5, caller pid 17A-f2 and callee start 17B-f0 this builds
    // "5:17A-f2/jump=17B-f0/isExt=true/uuid=" followed by the call event id. The jump part is left
    // out when there is no callee start.
    StringBuilder serializedFrame = new StringBuilder();
    serializedFrame.append(getCallerProjectId(frame));
    serializedFrame.append(':');
    serializedFrame.append(getCallerPid(frame));
    if (frame.getCalleeStart() != null)
    {
      serializedFrame.append(JUMP_PART_START);
      serializedFrame.append(frame.getCalleeStart().getId());
    }
    serializedFrame.append(IS_EXT_JUMP_PART_START);
    serializedFrame.append(true); 

    serializedFrame.append(CALL_EVENT_UUID);
    serializedFrame.append(frame.getCallEventId());
    return serializedFrame.toString();
  }

  private String getCallerPid(StackFrame frame)
  {
    return frame.getCaller().getId().getRawPid();
  }

  private long getCallerProjectId(StackFrame frame)
  {
    ExecutionModel executionModel = frame.getCaller().getProcess().getExecutionModel();
    IBpmEngine engine = bpmEngine.getEngineOf(executionModel);
    return engine.project().id();
  }
}
