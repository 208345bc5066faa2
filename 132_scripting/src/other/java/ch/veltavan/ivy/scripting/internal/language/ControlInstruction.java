/*
 * Serves as the base for instructions that steer a visitor-driven execution, each wrapping the
 * source instruction it was derived from. Only a ControlInstructionVisitor can visit them, and
 * each subclass routes to its matching visit method through acceptControlInstructionVisitor.
 */
package ch.veltavan.ivy.scripting.internal.language;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.internal.language.search.InstructionVisitor;

public abstract class ControlInstruction extends Instruction
{
  private Instruction fOriginalInstruction;

  public ControlInstruction(Instruction originalInstruction)
  {
    // Without a source instruction, the start and end positions are both -1.
    super( originalInstruction == null? -1 : originalInstruction.getStartPosition(), originalInstruction == null? -1 : originalInstruction.getEndPosition());
    fOriginalInstruction = originalInstruction;
  }

  protected Instruction getOriginalInstruction()
  {
    return fOriginalInstruction;
  }

  @Override
  public <R> R acceptInstructionVisitor(InstructionVisitor<R> visitor)
    throws IvyScriptRuntimeException
  {
    // Any other kind of visitor is rejected. The result is null in every case, because the control
    // visitor's return value is not passed on.
    if (visitor instanceof ControlInstructionVisitor<?>)
    {
      acceptControlInstructionVisitor((ControlInstructionVisitor<?>)visitor);
    }
    else
    {
      throw new IllegalArgumentException("Argument is not a StackInstructionVisitor");
    }
    return null;
  }

  abstract void acceptControlInstructionVisitor(ControlInstructionVisitor<?> visitor)
    throws IvyScriptRuntimeException;

  @Override
  public boolean isStatement()
  {
    return false;
  }

  /**
   * Declared final, so every subclass describes itself only through toStringInternal.
   */
  @Override
  public final String toString()
  {
    return toStringInternal();
  }
  
  protected abstract String toStringInternal();

}
