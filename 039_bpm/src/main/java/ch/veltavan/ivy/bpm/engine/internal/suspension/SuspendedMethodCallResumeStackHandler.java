package ch.veltavan.ivy.bpm.engine.internal.suspension;

import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.ivy.request.metadata.MetaData;
import ch.veltavan.ivy.request.restricted.ResumeStack;

import java.util.Collections;
import java.util.Map;

/**
 * Handler to deal with the {@link ResumeStack resume stack} of a process request.
 * When a suspended method gets resumed, this handler pops the previous suspended request
 * from the resume stack to provide its parameters.
 */
public abstract class SuspendedMethodCallResumeStackHandler
{

  /**
   * Returns all parameters from the previous suspended request.
   * 
   * @return a map containing all parameters of the previous suspended request.
   */
  public abstract Map<? extends String, ? extends Object> getAllParametersFromPreviousSuspendedRequest();

  /**
   * Attach the resume stack to the given <code>processRequest</code>.
   * @param processRequest the request to attach the resume stack to
   */
  public abstract void attachToRequest(IProcessRequest processRequest);

  /**
   * Returns the handler for initial calls.
   */
  public static SuspendedMethodCallResumeStackHandler createForCall()
  {
    return NilHandler.INSTANCE;
  }

  /**
   * Returns a handler for continuation of a suspended method.
   */
  public static SuspendedMethodCallResumeStackHandler createForContinue()
  {
    // The stack is looked up on the current process request.
    IProcessRequest processRequest = MetaData.getProcessRequest();
    ResumeStack resumeStack = ResumeStack.get(processRequest);
    // A missing or empty stack is handled like an initial call. Callers never receive null and get
    // an empty parameter map.
    if (resumeStack == null || resumeStack.isEmpty())
    {
      return NilHandler.INSTANCE;
    }

    return new ResumeStackHandler(resumeStack);
  }

  /**
   * This is a stateless shared instance for when there is nothing to resume. It yields no
   * parameters and attaches nothing.
   */
  private static final class NilHandler extends SuspendedMethodCallResumeStackHandler
  {

    private static final NilHandler INSTANCE = new NilHandler();

    @Override
    public Map<? extends String, ? extends Object> getAllParametersFromPreviousSuspendedRequest()
    {
      return Collections.emptyMap();
    }

    @Override
    public void attachToRequest(IProcessRequest processRequest)
    {
      // no resume stack to attach
    }

  }

  private static final class ResumeStackHandler extends SuspendedMethodCallResumeStackHandler
  {
    private ResumeStack resumeStack;

    private ResumeStackHandler(ResumeStack resumeStack)
    {
      this.resumeStack = resumeStack;
    }
    
    @SuppressWarnings("deprecation")
    @Override
    public Map<? extends String, ? extends Object> getAllParametersFromPreviousSuspendedRequest()
    {
      // pop consumes one stack level per call, so calling this twice reads an earlier request's
      // parameters.
      IProcessRequest previousRequest = resumeStack.pop();
      return previousRequest.getParameters();
    }
    
    @SuppressWarnings("deprecation")
    @Override
    public void attachToRequest(IProcessRequest processRequest)
    {
      resumeStack.attachTo(processRequest);
    }
  }

}
