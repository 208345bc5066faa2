package ch.veltavan.ivy.bpm.engine.restricted.model.bpmn;

import ch.veltavan.ivy.bpm.engine.restricted.model.InputName;
import ch.veltavan.ivy.bpm.error.BpmError;
import ch.veltavan.ivy.workflow.ICallStack;

/**
 * Executor for an element that hands the flow over to a task: execute starts the wait, resumeTask
 * continues it with an event name, and rejoinTask handles a rejoin.
 */
public interface ITaskSwitchElementExecutor<C> extends IBpmnElementExecutor<C>
{

  /**
   * Executes a wait for a task. The flow will be resumed once the
   * {@link  #resumeTask(Object, String, IBpmnExecutionContext) resumeTask(...)}
   * method was called.
   *
   * @param executionContext containing the process data for the operation
   * @param element the element to be executed
   * @throws BpmError if anything went wrong during result handling
   */
  void execute(TaskSwitchExecutionContext executionContext, C element) throws BpmError;

  /**
   * Resumes the flow of a Task that was waiting for somebody to work on it
   *
   * @param element the element to be executed
   * @param eventName the event name which started the resume flow
   * @param bpmnContext the context of the current bpmn execution
   * @return the data with which the flow will be resumed, contains the target and process data for
   *         the next node
   * @throws BpmError if anything went wrong during result handling
   */
  ResumeData resumeTask(C element, String eventName, IBpmnExecutionContext bpmnContext) throws BpmError;
  
  /**
   * Called when the task is rejoined.
   * @param element the element to be executed
   * @param bpmnContext the context of the current bpmn execution
   * @throws BpmError if anything went wrong during rejoin handling
   */
  void rejoinTask(C element, IBpmnExecutionContext bpmnContext) throws BpmError;

  /**
   * Inputs of execute. The class is not final because CallAndWaitExecutionContext extends it with
   * a background operation result.
   */
  class TaskSwitchExecutionContext
  {
    private final InputName inputName;
    private final Object in;
    private final ICallStack callStack;
    private final IBpmnExecutionContext bpmnContext;

    /**
     * Arguments are stored as given, without null checks; inputName identifies the input through
     * which the flow entered.
     */
    public TaskSwitchExecutionContext(InputName inputName, Object in, ICallStack callStack,
            IBpmnExecutionContext context)
    {
      this.inputName = inputName;
      this.in = in;
      this.callStack = callStack;
      this.bpmnContext = context;
    }

    public InputName getInputName()
    {
      return inputName;
    }

    public Object getIn()
    {
      return in;
    }

    public ICallStack getCallStack()
    {
      return callStack;
    }

    public IBpmnExecutionContext getBpmnContext()
    {
      return bpmnContext;
    }
  }

}
