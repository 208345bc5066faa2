/*
 * Evaluates watch expressions against a process engine stack frame on a background thread and
 * reports the outcome to the listener. evaluateExpression picks the frame, which is either the
 * given frame or the top frame of a given request thread. It hands that frame, with the target's
 * script engine, to a new WatchExpressionEvaluationThread. That thread runs the expression in the
 * frame's script context and wraps either the value or the error in a WatchExpressionResult.
 */
package ch.veltavan.ivy.designer.engine.ui.debug;

import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IWatchExpressionDelegate;
import org.eclipse.debug.core.model.IWatchExpressionListener;
import org.eclipse.debug.core.model.IWatchExpressionResult;

public class WatchExpressionDelegate implements IWatchExpressionDelegate
{
  @Override
  public void evaluateExpression(String expression, IDebugElement context, IWatchExpressionListener listener)
  {
    ProcessEngineStackFrame stackFrame= null;
    // The cast happens before the context type is checked, so the context must belong to a
    // ProcessEngineDebugTarget.
    IIvyScriptEngine engine = ((ProcessEngineDebugTarget)context.getDebugTarget()).getScriptEngine();
    
    if(context instanceof ProcessEngineStackFrame)
    {
      stackFrame = (ProcessEngineStackFrame)context;
    }
    else if (context instanceof ProcessEngineRequestThread)
    {
      // A request thread with no process frames yields null here, and is then reported like an
      // unsupported context.
      stackFrame = (ProcessEngineStackFrame)((ProcessEngineRequestThread)context).getTopStackFrame();
    }
    if (stackFrame == null)
    {
      // A context with no frame gets a null result at once, without starting a thread.
      listener.watchEvaluationFinished(null);
      return;
    }

    (new WatchExpressionEvaluationThread(engine, stackFrame, expression, listener)).start();
  }
  
  private static class WatchExpressionEvaluationThread extends Thread
  {
    private final ProcessEngineStackFrame stackFrame;
    private final IWatchExpressionListener listener;
    private final IIvyScriptEngine engine;
    private final String expression;
    
    public WatchExpressionEvaluationThread(IIvyScriptEngine _engine, ProcessEngineStackFrame _stackFrame,
            String _expression, IWatchExpressionListener _listener)
    {
      super("Watch expression evaluation thread");
      this.engine = _engine;
      this.stackFrame = _stackFrame;
      this.expression = _expression;
      this.listener = _listener;
    }

    @Override
    public void run()
    {
      try
      {
        IIvyScriptContext ivyContext = stackFrame.getIvyScriptContext();
        // Runs on this evaluation's own thread, not on the caller's thread.
        Object result = engine.execute(expression, ivyContext);
        IValue value;
        // A null result has no Ivy class to name, so it is shown with an empty type name.
        if (result == null)
        {
          value = (new DebugModelVariable(stackFrame, "", "", null)).getValue();
        }
        else
        {
          value = (new DebugModelVariable(stackFrame, "", engine.getClassRepository().getIvyClassOf(result).getName(), result)).getValue();
        }
        listener.watchEvaluationFinished(new WatchExpressionResult(value, expression, new String[0], null));
      }
      catch (Exception ex)
      {
        // An exception without a message is reported by its simple class name, so the error list
        // never holds a null entry.
        String errorMsg = ex.getMessage();
        if (errorMsg == null)
        {
          errorMsg = ex.getClass().getSimpleName();
        }
        listener.watchEvaluationFinished(new WatchExpressionResult(null, expression, new String[] { errorMsg },
            new DebugException(new Status(IStatus.ERROR, "ch.veltavan.ivy.designer.engine.ui", 5012, errorMsg, ex))));
      }
    }
  }
  
  private static class WatchExpressionResult implements IWatchExpressionResult
  {
    private final String[] errorMessages;
    private final DebugException exception;
    private final IValue value;
    private final String expression;
    
    public WatchExpressionResult(IValue _value, String _expression, String[] _errorMessages, DebugException _exception)
    {
      this.value = _value;
      this.expression = _expression;
      this.errorMessages = _errorMessages;
      this.exception = _exception;
    }

    @Override
    public String[] getErrorMessages()
    {
      return errorMessages;
    }

    @Override
    public DebugException getException()
    {
      return exception;
    }

    @Override
    public String getExpressionText()
    {
      return expression;
    }

    @Override
    public IValue getValue()
    {
      return value;
    }

    @Override
    public boolean hasErrors()
    {
      // Successful results carry an empty array, so only the catch path reports errors.
      if (errorMessages == null || errorMessages.length <= 0)
      {
        return false;
      }
      return true;
    }
    
  }

}
