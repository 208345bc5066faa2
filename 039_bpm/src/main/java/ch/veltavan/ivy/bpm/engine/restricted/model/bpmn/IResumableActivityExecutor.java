package ch.veltavan.ivy.bpm.engine.restricted.model.bpmn;

import ch.veltavan.ivy.bpm.error.BpmError;
import ch.veltavan.ivy.workflow.ICallStack;

/**
 * Executor for plain process elements that pause their execution until a certain event
 * happens, like Dialog Start Steps, or other events. These activities are one step
 * beyond the stateless or simple activities.
 *
 */
public interface IResumableActivityExecutor<C> extends IBpmnElementExecutor<C>
{
  /**
   * Outcome of execute: either suspended with no data or proceeding with out data. Only these two
   * shapes can be created.
   */
  public class Result
  {
    /**
     * Shared instance; its out() is always null.
     */
    public static final Result SUSPEND_EXECUTION = new Result(null, true);

    private final Object out;
    private final boolean isSuspended;

    /**
     * Because the constructor is private, SUSPEND_EXECUTION is the only suspended Result, so
     * identity and isSuspended() agree.
     */
    private Result(Object out, boolean isSuspended)
    {
      this.out = out;
      this.isSuspended = isSuspended;
    }

    /**
     * Never suspended; out may be any value, including null, and the engine continues the flow
     * with it.
     */
    public static Result proceed(Object out)
    {
      return new Result(out, false);
    }

    public boolean isSuspended()
    {
      return this.isSuspended;
    }

    public Object out()
    {
      return this.out;
    }
  }

  /**
   * Immutable bundle of the execute inputs; configuration, incoming data, call stack and execution
   * context are stored as given.
   */
  class ResumableExecutionContext<C>
  {
    private final C config;
    private final Object in;
    private final ICallStack callStack;
    private final IBpmnExecutionContext bpmnContext;

    public ResumableExecutionContext(C config, Object in, ICallStack callStack, IBpmnExecutionContext context)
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
   * Executes the process steps for this element to be executed this may suspend the engine process
   * so that the rest of the workflow will not continue.
   *  
   * @param ctx the context of the current executor to be executed
   * 
   * @return the result of the execution, may be 'suspended' or may have the out data with which the
   *         engine will continue the execution of the flow.
   * 
   * @throws BpmError if anything goes wrong
   */
  Result execute(ResumableExecutionContext<C> ctx) throws BpmError;

  /**
   * Resumes a previously executed resumable activity.
   * 
   * @param element the config of the element relevant
   * @param bpmnContext the context used for resume of executions
   * @return the data to be passed on the output of this activity
   * @throws BpmError if anything goes wrong
   */
  ResumeData resume(C element, IBpmnExecutionContext bpmnContext) throws BpmError;

}
