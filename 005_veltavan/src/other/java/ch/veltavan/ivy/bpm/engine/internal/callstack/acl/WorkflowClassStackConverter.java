/*
 * Rebuilds the BPM engine's call stack from a workflow call stack by parsing each stored return
 * address path and resolving its caller and callee start to process elements. Entries are handled
 * from last to first, because each frame's callee lives in the execution model of the next frame's
 * caller. The last frame's callee lives in the engine's current execution model. An unresolvable
 * project or element ends the conversion with IllegalStateException.
 */
package ch.veltavan.ivy.bpm.engine.internal.callstack.acl;

import ch.veltavan.ivy.bpm.engine.internal.IEngineExecutionModelAdapter;
import ch.veltavan.ivy.bpm.engine.internal.core.CallStack;
import ch.veltavan.ivy.bpm.engine.internal.core.StackFrame;
import ch.veltavan.ivy.bpm.engine.internal.model.ExecutionModel;
import ch.veltavan.ivy.bpm.engine.internal.model.ProcessElement;
import ch.veltavan.ivy.process.model.value.PID;
import ch.veltavan.ivy.scripting.objects.util.IIvyDataObject;
import ch.veltavan.ivy.workflow.ICallStack;

import java.util.LinkedList;

/**
 * Converter for the {@link ICallStack} used within the Workflow Engine to the {@link CallStack} that is internally
 * used in the BPM engine.
 */
public class WorkflowClassStackConverter
{
  private final IEngineExecutionModelAdapter bpmEngine;

  public WorkflowClassStackConverter(IEngineExecutionModelAdapter bpmEngine)
  {
    this.bpmEngine = bpmEngine;
  }

  public CallStack toEngineCallStack(ICallStack workflowCallStack)
  {
    // A null workflow stack becomes an empty engine stack, whereas CallStackConverter turns an
    // empty stack into null.
    if (workflowCallStack == null)
    {
      return new CallStack();
    }
    LinkedList<StackFrame> frames = new LinkedList<>();
    ExecutionModel calleeExecutionModel = bpmEngine.getExecutionModel();
    // With paths [A, B], B is resolved against the current model, then A against the model of B's
    // caller, and addFirst keeps the result in the order A, B. The values array must be at least
    // as long as the paths array.
    for (int pos = workflowCallStack.getReturnAddressPath().length - 1; pos >= 0; pos--)
    {
      StackFrame frame = toEngineStackFrame(workflowCallStack.getReturnAddressPath()[pos],
              workflowCallStack.getValues()[pos], calleeExecutionModel);
      frames.addFirst(frame);
      calleeExecutionModel = frame.getCaller().getProcess().getExecutionModel();
    }
    return new CallStack(frames);
  }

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
    // The project id comes from the path's numeric prefix, and the caller is then looked up by its
    // PID within that project's model.
    ExecutionModel executionModel = bpmEngine.getExecutionModel(parser.getCallerProjectId());
    if (executionModel == null)
    {
      throw new IllegalStateException("Cannot find process engine for project with id "
              + parser.getCallerProjectId());
    }
    ProcessElement caller = executionModel.getProcessElementWithId(parser.getCallerId());
    if (caller == null)
    {
      throw new IllegalStateException("Cannot find caller " + parser.getCallerId() + " in project with id "
              + parser.getCallerProjectId());
    }
    return caller;
  }

  private ProcessElement toCalleeStart(ReturnAddressPathParser parser, ExecutionModel calleeExecutionModel)
  {
    PID calleeStartPid = parser.getCalleeStartId();
    // The callee start is searched in the model passed down by toEngineCallStack, not in the
    // caller's project.
    ProcessElement calleeStart = calleeExecutionModel.getProcessElementWithId(calleeStartPid);
    if (calleeStart == null)
    {
      throw new IllegalStateException("Cannot find call start event " + calleeStartPid + " in project with id "
              + calleeExecutionModel.getId());
    }
    return calleeStart;
  }

  private String toCallEventId(ReturnAddressPathParser parser, IIvyDataObject processData)
  {
    String callEventId = parser.getCallEventId();
    // Paths without a uuid part get an id derived from the frame's process data, so equal data
    // yields the same id.
    if (callEventId != null)
    {
      return callEventId;
    }
    return new UuidFingerprintGenerator(processData).getUuid();
  }
}
