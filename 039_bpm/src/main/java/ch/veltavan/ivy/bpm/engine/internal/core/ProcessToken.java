/*
 * Carries the state one execution path holds while it moves through a process: the process data,
 * the pending call parameter, the call result and the reached call end, a raised error, a
 * background task result and the call stack. The get-and-reset methods read a value and set the
 * field to null, so each such value is consumed once by the step that takes it.
 * cloneWithoutProcessData starts a sibling token that keeps only a cloned call stack.
 */
package ch.veltavan.ivy.bpm.engine.internal.core;

import ch.veltavan.ivy.bpm.engine.internal.background.BackgroundTaskResult;
import ch.veltavan.ivy.bpm.engine.internal.model.ProcessElement;
import ch.veltavan.ivy.bpm.engine.restricted.debug.IProcessToken;
import ch.veltavan.ivy.bpm.error.BpmError;

public class ProcessToken implements IProcessToken
{
  private Object processData;
  private Object callParameter;
  private Object callResult;
  private ProcessElement callEnd;
  private BpmError error;
  private BackgroundTaskResult<?> backgroundTaskResult;
  private CallStack callStack;
  
  public ProcessToken()
  {
    this.callStack = new CallStack();
  }
  
  public void setProcessData(Object processData)
  {
    this.processData = processData;
  }

  @Override
  public Object getProcessData()
  {
    return processData;
  }

  /**
   * Only the call stack is carried over, as callStack.clone(). Process data, call values, error
   * and background result start as null, so callers must set process data on the new token.
   */
  public ProcessToken cloneWithoutProcessData()
  {
    return new ProcessToken(callStack.clone());
  }

  private ProcessToken(CallStack callStack)
  {
    this.callStack = callStack;
  }

  @Override
  public String toString()
  {
    return "ProcessToken [processData=" + processData + "]";
  }

  public void setCallParameter(Object callParameter)
  {
    this.callParameter = callParameter;
  }

  @Override
  public Object getCallParameter()
  {
    return this.callParameter;
  }
  
  public Object getAndResetCallParameter()
  {
    Object value = this.callParameter;
    this.callParameter = null;
    return value;
  }

  @Override
  public Object getCallResult()
  {
    return this.callResult;
  }
  
  @Override
  public ProcessElement getCallEnd()
  {
    return this.callEnd;
  }

  public Object getAndResetCallResult()
  {
    Object value = this.callResult;
    this.callResult = null;
    return value;
  }

  public void setCallResult(Object result)
  {
    this.callResult = result;    
  }

  public void setCallEnd(ProcessElement callEnd)
  {
    this.callEnd = callEnd;    
  }
  
  public CallStack getCallStack()
  {
    return callStack;
  }

  public void setCallStack(CallStack callStack)
  {
    this.callStack = callStack;
  }
    
  /**
   * The cast is unchecked. T is chosen by the caller, and a wrong T only fails with a
   * ClassCastException where the value is later used as T.
   */
  public <T> BackgroundTaskResult<T> getBackgroundTaskResult()
  {
    return (BackgroundTaskResult<T>)backgroundTaskResult;
  }
  
  public void setBackgroundTaskResult(BackgroundTaskResult<?> result)
  {
    this.backgroundTaskResult = result;
  }
  
  @Override
  public BpmError getError()
  {
    return this.error;
  }
  
  public BpmError getAndResetError()
  {
    BpmError value = this.error;
    this.error = null;
    return value;    
  }
  
  public void setError(BpmError error)
  {
    this.error = error;
  }
}
