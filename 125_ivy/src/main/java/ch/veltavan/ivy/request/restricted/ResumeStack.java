package ch.veltavan.ivy.request.restricted;

import ch.veltavan.ivy.request.IProcessRequest;
import ch.veltavan.log.Logger;

import java.util.EmptyStackException;
import java.util.LinkedList;
import java.util.Stack;

/**
 * Abstract resuming requests from waiting event nodes e.g. userdialog ends after performing other sub user dialogs or 
 * task switch gateway resumes connected element.
 * All using jobs for resume task management share the same stack object so e.g. a later gw does not conflict with 
 * a previous gw jumps out of its pausing tasks and inroduce side effects.
 * All sub nodes must not perform nesting resumes.
 */
public class ResumeStack
{
  /**
   * Es gibt pro request-Kette eine solche Resumestack!
   */
  private final static String REQUEST_PARAMETER_RESUME_STACK = "ch.veltavan.ivy.request.restricted.ResumeStack";
  /**
   * The top of the stack is the first list element; push, pop and peek all work at the head.
   */
  private LinkedList<IProcessRequest> fMyStack = new LinkedList<IProcessRequest>();
  private static final Logger LOGGER = Logger.getLogger(ResumeStack.class);
  
  private ResumeStack()
  {
    // only ResumeStack.create(...) should create a new ResumeStack
    super();
  }
  
  /**
   * Fills the stack from the given request up through its parents while they are IProcessRequest,
   * so the given request is on top. For example, C with parent B with parent A gives [C, B, A].
   */
  private ResumeStack(IProcessRequest request)
  {
    super();
    while (request != null)
    {
      fMyStack.add(request);
      if (request.getParentRequest() instanceof IProcessRequest)
      {
        request = (IProcessRequest)request.getParentRequest();
      }
      else
      {
        request = null;
      }
    }  
  }
  
  /**
   * Test ob workflow has finished
   * @return true, if execution can not be continued, the workflow is completed.
   */
  public boolean isEmpty()
  {
    return fMyStack.isEmpty();    
  }

  /**
   * @return the current number of resumes on the stack
   */
  public int size()
  {
    return fMyStack.size();
  }
  
  /**
   * Pop next request of stack (is removed in stack).
   * @return IProcessRequest
   * @throws EmptyStackException - if no resume is still leaved on the stack.
   */
  public IProcessRequest pop() throws EmptyStackException
  {
    if (fMyStack.isEmpty())
    {
      throw new EmptyStackException();
    }
    // Removes the head, which is the most recently pushed or the innermost request.
    IProcessRequest request = fMyStack.removeFirst();
    log("pop", this, request);
    return request;
  }

  /**
   * Return next request of stack (but does not remove it from stack). 
   * @return IProcessRequest
   * @throws EmptyStackException - if no resume is still leaved on the stack.
   */
  public IProcessRequest peek() throws EmptyStackException
  {
    if (fMyStack.isEmpty())
    {
      throw new EmptyStackException();
    }
    return fMyStack.getFirst();    
  }
  
  /**
   * Add a new resume to the stack. The resume is put on the stack so that this new resume is the next to be resumed.
   * @param request
   */
  public void push(IProcessRequest request)
  {
    log("push", this, request);
    // A request may be on the stack only once. The call is logged before this check, so a rejected
    // push still appears in the debug log.
    if (fMyStack.contains(request))
    {
      throw new IllegalStateException("Request is already on contained resume stack!");
    }
    fMyStack.addFirst(request);
  }
  
  /**
   * Attach current resume stack to process request for later resume. Once popped off the stack, every resume leaves the stack as well.
   * 
   * @param request
   */
  public void attachTo(IProcessRequest request)
  {
    log("attachTo", this, request);
    // Stored under a fixed parameter key, so attaching again replaces any stack already attached
    // to this request.
    request.setParameter(REQUEST_PARAMETER_RESUME_STACK, this);
  }
  
  /**
   * Remove resume stack from request.
   * @param request
   */
  public static void remove(IProcessRequest request)
  {
    log("remove", request);
    request.getParameters().remove(REQUEST_PARAMETER_RESUME_STACK);
  }
  
  /**
   * Test if a resume stack is attached to this request.
   * @param request
   * @return boolean
   */
  public static boolean exists(IProcessRequest request)
  {
    ResumeStack resumeStack = get(request);
    if (resumeStack != null) // can not test for resumeStack.isEmpty() because a resume could have comes because of registered user dialog (no
                             // sub requests were actually executed yet)
    {
      return true;
    }
    return false;
  }

  /**
   * Get resume stack from request which was put in with push(...)
   * @param request
   * @return stack
   */
  public static ResumeStack get(IProcessRequest request)
  {
    // A null request gives null instead of throwing.
    return (request == null ? null : (ResumeStack)request.getLocalParameter(REQUEST_PARAMETER_RESUME_STACK));
  }

  /**
   * Create or re-use ResumeStack for given request and make sure the given request is on the top of the stack.
   * @param request - not allowed to be null
   * @return ResumeStack - never returns null
   */
  public static ResumeStack create(IProcessRequest request)
  {
    if (request == null)
    {
      throw new IllegalArgumentException("Request argument must not be null");
    }
    log("create", request);    
    // Migrate resume task stack to actual request if there is already a stack
    // (can be the case when a sub task has event nodes including resume nodes.
    ResumeStack resumeStack = (ResumeStack)request.getParameter(REQUEST_PARAMETER_RESUME_STACK);
    // A non-empty existing stack is reused. Requests from the given one up to the ancestor holding
    // the stack locally are collected, then pushed outermost first, so the given request ends on
    // top. For example, C, then B, then A holding the stack gives [C, B, A, previous entries…].
    // The push throws if any of them is already on the stack.
    if (resumeStack != null && !resumeStack.isEmpty()) 
    {
      Stack<IProcessRequest> temp = new Stack<IProcessRequest>();
      // The walk relies on some ancestor holding the stack as a local parameter.
      while (request.getLocalParameter(REQUEST_PARAMETER_RESUME_STACK) == null)
      {
        temp.push(request);
        request = (IProcessRequest)request.getParentRequest();
      }        
      temp.push(request);
      while(!temp.isEmpty())
      {
        resumeStack.push(temp.pop());
      }
      
      return resumeStack;
    }
    else
    {
      // A missing or empty stack is not reused; a fresh one is built from the request chain.
      return new ResumeStack(request);
    }
  }
  
  /** 
   * Logs the method call with the caller and the request chain
   */
  private static void log(String method, IProcessRequest request)
  {
    // The message is built only with debug enabled, since formatting walks the whole chain and
    // creates a stack trace.
    if (LOGGER.isDebugEnabled())
    {
      StringBuilder builder = new StringBuilder();
      formatMethod(method, builder);        
      formatCaller(builder);        
      formatRequests(request, builder);        
      LOGGER.debug(builder.toString());
    }
  }

  private static void formatRequests(IProcessRequest request, StringBuilder builder)
  {
    builder.append("  Requests:\n");
    while (request != null)
    {
      builder.append("    ");
      builder.append(request);
      ResumeStack stack = (ResumeStack)request.getLocalParameter(REQUEST_PARAMETER_RESUME_STACK);
      builder.append("\n");
      if (stack != null)
      {
        formatStack(stack, "      ", builder);
      }
      else
      {
        builder.append("      No ResumeStack available!\n");
      }
      if (request.getParentRequest() instanceof IProcessRequest)
      {
        request = (IProcessRequest)request.getParentRequest();
      }
      else
      {
        request = null;
      }
    }
  }
    
  private static void formatMethod(String method, StringBuilder builder)
  {
    builder.append(method);
    builder.append(":\n");
  }
  
  private static void log(String method, ResumeStack stack, IProcessRequest request)
  {
    if (LOGGER.isDebugEnabled())
    {
      StringBuilder builder = new StringBuilder();
      formatMethod(method, builder);        
      formatRequest(request, builder);        
      formatStack(stack, "  ", builder);        
      formatCaller(builder);        
      LOGGER.debug(builder.toString());
    }
  }

  private static void formatRequest(IProcessRequest request, StringBuilder builder)
  {
    builder.append("  Request:\n");
    builder.append("    ");
    builder.append(request);
    builder.append("\n");
  }

  private static void formatCaller(StringBuilder builder)
  {
    builder.append("  Caller:\n");
    // Entry 0 is this method and entry 1 the log method, so 2 is the ResumeStack method that
    // logged and 3 its caller. This holds only while every log call comes directly from such a
    // method.
    StackTraceElement[] stackTrace = new Exception().getStackTrace();
    builder.append("    ");
    builder.append(stackTrace[2]);
    builder.append("\n");
    builder.append("    ");
    builder.append(stackTrace[3]);
    builder.append("\n");
  }

  private static void formatStack(ResumeStack stack, String indent, StringBuilder builder)
  {
    builder.append(indent);
    builder.append("ResumeStack");
    builder.append("[");
    builder.append(stack.fMyStack.size());
    builder.append("] @ ");
    // The identity hash tells stack instances apart in the log, since toString is not used here.
    builder.append(System.identityHashCode(stack));
    builder.append(":\n");
    for (IProcessRequest request : stack.fMyStack)
    {
      builder.append(indent);
      builder.append("  ");
      builder.append(request);
      builder.append("\n");
    }
  }

  /*
   * expose internal structure 
   */
  @Override
  public String toString()
  {
    return fMyStack.toString();
  }
}
