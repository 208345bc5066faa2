package ch.veltavan.ivy.bpm.engine.restricted.model.bpmn;

import ch.veltavan.ivy.bpm.error.BpmError;
import ch.veltavan.ivy.workflow.ICallStack;

/**
 * Executor for intermediate events connected to requests and instantiating dialog requests as the
 * result.
 *
 */
public interface IDialogIntermediateEventExecutor<C> extends IBpmnElementExecutor<C>
{
  /**
   * Immutable bundle of the execute inputs, a separate type from the other contexts with the same
   * fields. resume takes no arguments, so anything it needs must be kept by the implementation.
   */
  class DialogIntermediateEventContext<C>
  {
    private final C config;
    private final Object in;
    private final ICallStack callStack;
    private final IBpmnExecutionContext bpmnContext;

    /**
     * No argument is checked; any of them may be stored as null.
     */
    public DialogIntermediateEventContext(C config, Object in, ICallStack callStack, IBpmnExecutionContext context)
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
   * Executes the dialog & event to an intermediate event
   * 
   * @param ctx the call dialog context
   * @throws BpmError if anything goes wrong
   */
  void execute(DialogIntermediateEventContext<C> ctx) throws BpmError;

  /**
   * Resumes a event that has ended.
   * 
   * @return the data to be passed on the output of this intermediate event
   * @throws BpmError if anything goes wrong
   */
  ResumeData resume() throws BpmError;

}
