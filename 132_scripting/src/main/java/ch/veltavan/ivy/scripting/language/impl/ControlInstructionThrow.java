/*
 * Control instruction that carries a runtime exception, which visitControlInstructionThrow
 * receives when this instruction is visited.
 */
package ch.veltavan.ivy.scripting.language.impl;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;

public class ControlInstructionThrow extends ControlInstruction
{
  IvyScriptRuntimeException exception;

  public ControlInstructionThrow(IvyScriptRuntimeException ex)
  {
    // Built from an exception alone, so no parent instruction is passed.
    super(null);
    this.exception = ex;
  }

  /**
   * @override
   * @see ch.veltavan.ivy.scripting.language.impl.ControlInstruction#acceptControlInstructionVisitor(ch.veltavan.ivy.scripting.language.impl.ControlInstructionVisitor<R>)
   */
  @Override
  void acceptControlInstructionVisitor(ControlInstructionVisitor<?> visitor) throws IvyScriptRuntimeException
  {
    visitor.visitControlInstructionThrow(this);
  }

  /**
   * @override
   * @see ch.veltavan.ivy.scripting.language.impl.ControlInstruction#toStringInternal()
   */
  @Override
  protected String toStringInternal()
  {
    StringBuffer result = new StringBuffer("throw"); //$NON-NLS-1$
    // Shows the class of the exception's cause, for example throw(NullPointerException) when the
    // cause is a NullPointerException. This requires the exception to have a non-null cause.
    result.append("(").append(exception.getCause().getClass().getSimpleName()).append(")");  //$NON-NLS-1$//$NON-NLS-2$
    return result.toString();
  }

}
