package ch.veltavan.ivy.bpm.engine.restricted.model.bpmn;

import ch.veltavan.ivy.bpm.engine.restricted.debug.Variable;
import ch.veltavan.ivy.bpm.error.BpmError;
import ch.veltavan.ivy.workflow.ICallStack;

import java.util.List;

/**
 * Executor for an activity that calls a dialog and is finished later through endDialog, with the
 * event name the dialog ended with.
 */
public interface IDialogCallActivityExecutor<C> extends IBpmnElementExecutor<C>
{
  /**
   * Outcome reported by callDialog; callers must handle all four constants, so adding one affects
   * every switch over this enum.
   */
  enum Result
  {
    OPEN, OFFLINE, SKIP, MOCK
  }

  /**
   * Immutable bundle of the callDialog inputs: element configuration, incoming process data, call
   * stack and execution context.
   */
  class DialogCallActivityContext<C>
  {
    private final C config;
    private final Object in;
    private final ICallStack callStack;
    private final IBpmnExecutionContext bpmnContext;

    public DialogCallActivityContext(C config, Object in, ICallStack callStack, IBpmnExecutionContext context)
    {
      this.config = config;
      this.in = in;
      this.callStack = callStack;
      this.bpmnContext = context;
    }

    public C getConfig()
    {
      return config;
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

  /**
   * Executes a dialog call to a task.
   * 
   * @param ctx the call dialog context
   * @return the result of calling the dialog
   * @throws BpmError if anything goes wrong
   */
  Result callDialog(DialogCallActivityContext<C> ctx) throws BpmError;

  /**
   * Resumes a task that has ended.
   * 
   * @param eventName the event name with which the task has ended
   * @param element the config of the element relevant
   * @param bpmnContext the context used for recovery of executions
   * @return the data to be passed on the output of this intermediate event
   * @throws BpmError if anything goes wrong
   */
  ResumeData endDialog(String eventName, C element, IBpmnExecutionContext bpmnContext) throws BpmError;

  /**
   * Evaluates variables that are needed to be shown after element is executed. Used for debugging
   * 
   * @param element the config of the element
   * @param data the process data
   * @return the variables to show
   */
  List<Variable> evaluateCallDialogVariables(C element, Object data);

  /**
   * Evaluates variables that are needed to be shown after element is resumed. Used for debugging
   * 
   * @param eventName the event name with which the task has ended
   * @param element the config of the element
   * @return the variables to show
   */
  List<Variable> evaluateEndDialogVariables(String eventName, C element);

}
