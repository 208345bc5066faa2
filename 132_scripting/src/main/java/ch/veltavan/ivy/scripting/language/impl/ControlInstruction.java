/*
 * Base type for stack-level control instructions. They wrap an optional source instruction and
 * borrow its positions. They can only be visited by a ControlInstructionVisitor, which dispatches
 * to each subclass's acceptControlInstructionVisitor. They report themselves as non-statements and
 * render through toStringInternal.
 */
package ch.veltavan.ivy.scripting.language.impl;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.language.search.impl.InstructionVisitor;

/**
 * abstract base class for all control types classes
 */
public abstract class ControlInstruction extends Instruction {

  private final Instruction fOriginalInstruction;

  public ControlInstruction(Instruction originalInstruction) {
    // Without an original instruction, both the start and the end position become -1.
    super(originalInstruction == null ? -1 : originalInstruction.getStartPosition(),
            originalInstruction == null ? -1 : originalInstruction.getEndPosition());
    fOriginalInstruction = originalInstruction;
  }

  /**
   * for control instructions it may be useful to reference the original statement
   */
  protected Instruction getOriginalInstruction() {
    return fOriginalInstruction;
  }

  @Override
  public <R> R acceptInstructionVisitor(InstructionVisitor<R> visitor) throws IvyScriptRuntimeException {
    // Any other visitor type is rejected with IllegalArgumentException. The generic result is
    // discarded, and null is always returned.
    if (visitor instanceof ControlInstructionVisitor) {
      @SuppressWarnings("unchecked")
      ControlInstructionVisitor<R> stackVisitor = (ControlInstructionVisitor<R>) visitor;
      acceptControlInstructionVisitor(stackVisitor);
      return null;
    }
    else {
      throw new IllegalArgumentException("Argument is not a StackInstructionVisitor");
    }
  }

  abstract void acceptControlInstructionVisitor(ControlInstructionVisitor<?> visitor) throws IvyScriptRuntimeException;

  @Override
  public boolean isStatement() {
    return false;
  }

  /**
   * Final so that every subclass renders only through toStringInternal.
   */
  @Override
  public final String toString() {
    return toStringInternal();
  }

  abstract protected String toStringInternal();
}
