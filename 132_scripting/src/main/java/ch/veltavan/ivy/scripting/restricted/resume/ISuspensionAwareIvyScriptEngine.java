package ch.veltavan.ivy.scripting.restricted.resume;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.language.IIvyScriptAborter;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.language.IIvyScriptInstruction;

/**
 * Engine whose execution can stop at a suspended method call. SuspendedMethodCallSignal is an
 * Error, so handlers that catch only Exception let it through to the caller once the performer
 * state is saved.
 */
public interface ISuspensionAwareIvyScriptEngine extends IIvyScriptEngine
{

  /**
   * Executes the instruction with support of suspended methods calls.
   * <p>
   * When a suspended method call is performed a
   * {@link SuspendedMethodCallSignal}-{@link Error} is thrown. In that case,
   * the state of the performer is stored and the {@link SuspendedMethodCallSignal}
   * thrown again.
   * </p>
   * 
   * @param aboutToExecutedInstruction
   * 
   * @param context
   * 
   * @param aborter
   *          allows aborting the performer while executing.
   * @throws IvyScriptRuntimeException
   *           if the execution finished abnormally.
   */
  public Object executeWithSuspensionAwareness(
          IIvyScriptInstruction aboutToExecutedInstruction,
          IIvyScriptContext context,
          IIvyScriptAborter aborter) throws IvyScriptRuntimeException;

}
