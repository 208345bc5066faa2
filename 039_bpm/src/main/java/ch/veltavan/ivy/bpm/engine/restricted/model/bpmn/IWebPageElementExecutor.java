package ch.veltavan.ivy.bpm.engine.restricted.model.bpmn;

import ch.veltavan.ivy.bpm.engine.restricted.model.InputName;
import ch.veltavan.ivy.bpm.error.BpmError;
import ch.veltavan.ivy.workflow.ICallStack;

/**
 * C is the element's configuration type, passed as config to execute, resume and reExecute.
 */
public interface IWebPageElementExecutor<C> extends IBpmnElementExecutor<C>
{
  /**
   * Executes the process element
   */
  void execute(WebPageExecutionContext<C> context) throws BpmError;
  
  /**
   * Resume the execution of the process element
   */
  ResumeData resume(C config, String callRequest, IBpmnExecutionContext bpmnContext) throws BpmError;

  /**
   * Returns true if the given callRequest can be executed as ReExecution using the reExecute method.
   */
  boolean isReExecuteRequest(String callRequest);

  /**
   * Executes the same call request again. 
   */
  void reExecute(C config, String callRequest, IBpmnExecutionContext bpmnContext) throws BpmError;

  /**
   * Defines all necessary properties for the execution of a web page element.
   */
  public class WebPageExecutionContext<C>
  {
    /**
     * All fields are final and set only by the constructor, so a context always returns the
     * references it was built with.
     */
    private final InputName inputName;
    private final C config;
    private final Object in;
    private final ICallStack callStack;
    private final IBpmnExecutionContext bpmnContext;

    /**
     * Argument order differs from field order: config comes first, then inputName.
     */
    public WebPageExecutionContext(C config, InputName inputName, Object in, ICallStack callStack, IBpmnExecutionContext bpmnContext)
    {
      this.config = config;
      this.inputName = inputName;
      this.in = in;
      this.callStack = callStack;
      this.bpmnContext = bpmnContext;
    }

    public C getConfig()
    {
      return config;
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
