package ch.veltavan.ivy.scripting.restricted.resume;

import ch.veltavan.ivy.resume.restricted.AbstractReturnData;
import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.language.impl.IvyScriptEngine;
import ch.veltavan.ivy.scripting.language.impl.IvyScriptEnginePerformer;
import ch.veltavan.ivy.scripting.types.IIvyClass;

/**
 * State needed to continue a suspended script: the interpreter state, the object the result
 * belongs to, and the result itself. Receiver and result can each be set only once.
 */
public class IvyScriptResumeData extends AbstractReturnData
{
  /**
   * Request parameter of the resume data.
   */
  public static final String REQUEST_PARAMETER = IvyScriptResumeData.class.getName();

  /**
   * Receiver of the resume data.
   */
  private Object fReceiver;

  /**
   * State of interpreter. May be null if no interpreter was involved.
   */
  private IvyScriptEnginePerformer.InterpreterState fInterpreterState;

  private IIvyClass<?> fResultType;
  private Object fResult;
  /**
   * A separate flag is needed because null is a valid result, so fResult alone cannot tell "not
   * set" from "set to null".
   */
  private boolean fResultWasSet;

  /**
   * Creates resume data object with given resume data id.
   * 
   * @param id
   *          resume data id
   * @param resultType
   *          type of the result.
   */
  public IvyScriptResumeData(Object id, IIvyClass<?> resultType)
  {
    super(id);
    fResultType = resultType;
  }

  /**
   * Set internal state of the performer which invoked the set of instructions.
   * 
   * @param interpreterState
   */
  public void setInterpreterState(IvyScriptEnginePerformer.InterpreterState interpreterState)
  {
    fInterpreterState = interpreterState;
  }

  /**
   * Returns the instructions execution unit performer state. If no interpreter was involved, it returns null.
   * 
   * @return interpreter state or null.
   */
  public IvyScriptEnginePerformer.InterpreterState getInterpreterState()
  {
    return fInterpreterState;
  }

  public IIvyScriptContext getInterpreterContext()
  {
    return fInterpreterState == null ? null : fInterpreterState.getContext();
  }

  /**
   * Sets the responsible object.
   * 
   * @param receiver
   * @throws IllegalStateException
   *           if responsible is already set.
   */
  public void setResultReceiver(Object receiver) throws IllegalStateException
  {
    // A null argument leaves the receiver unset, so a later call still succeeds.
    if (fReceiver != null)
    {
      throw new IllegalStateException("Responsible object is already set");
    }
    fReceiver = receiver;
  }

  /**
   * Sets the result.
   * 
   * @param result
   * @throws IllegalArgumentException
   *           If result does not match the declared result type.
   * @throws IllegalStateException
   *           if result is already set.
   */
  public void setResult(Object result) throws IllegalStateException
  {
    if (fResultWasSet)
    {
      throw new IllegalStateException("Result is already set");
    }

    // Null is accepted for any result type. Any other value must be an instance of the declared
    // Java class. A rejected value does not consume the single allowed set.
    if (result != null && !fResultType.getJavaClass().isInstance(result))
    {
      throw new IllegalArgumentException("Result has wrong type. Was: " + result.getClass().getName() + ", "
              + "expected: " + fResultType.getJavaClass().getName());
    }

    fResult = result;
    fResultWasSet = true;
  }

  /**
   * Returns true, when there is a result for the responsible object - otherwise
   * false.
   * 
   * @param responsible
   * @return
   */
  public boolean hasResultFor(Object responsible)
  {
    // Compares by identity, not equals. If no receiver was set, only a null responsible matches.
    if (fResultWasSet && fReceiver == responsible)
    {
      return true;
    }
    return false;
  }

  /**
   * Reads result, simple as it is.
   * 
   * @param receiver
   * @return
   * @see IvyScriptResumeData#hasResultFor(Object)
   */
  public Object getResult(Object receiver)
  {
    // Does not check whether a result was set. Null comes back for a foreign receiver, an unset
    // result and a null result alike; hasResultFor tells them apart.
    return fReceiver == receiver ? fResult : null;
  }

  /**
   * @return the result type given at construction.
   */
  public IIvyClass<?> getResultType()
  {
    return fResultType;
  }

  public Object resume(IIvyScriptEngine scriptEngine) throws IvyScriptRuntimeException
  {
    // Any other IIvyScriptEngine implementation fails here with a ClassCastException.
    IvyScriptEngine engine = (IvyScriptEngine) scriptEngine;
    return engine.resumeExecution(this, fResult);
  }

  @Override
  public String toStringInternal()
  {
    return super.toStringInternal() + "[resultType=" + fResultType.getName() + "][result=" + fResult + "]";
  }

}
