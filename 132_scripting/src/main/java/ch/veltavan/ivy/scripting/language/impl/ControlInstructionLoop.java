/*
 * Control instruction for both counting loops and for-each loops. The constructor that is used
 * fixes which kind it is, and that choice decides whether accept calls visitControlInstructionLoop
 * or visitControlInstructionForEach.
 */
package ch.veltavan.ivy.scripting.language.impl;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;

import java.util.Iterator;

public class ControlInstructionLoop extends ControlInstruction
{
  private final boolean isForEach;

  Instruction loopBlock;

  Instruction loopIncrement;

  Instruction loopCondition;

  /**
   * Neither constructor sets it, so it starts null.
   */
  Iterator<?> loopIterator;

  /**
   * Used only by for-each: a variable-set instruction for the loop variable, built from the same
   * for-each source. It is null for counting loops.
   */
  ControlInstructionSet loopAssign;

  public ControlInstructionLoop(InstructionLoop loop)
  {
    super(loop);
    // Counting loops keep increment, condition and block, and loopAssign stays null.
    isForEach = false;
    loopIncrement = loop.inkr;
    loopCondition = loop.condition;
    loopBlock = loop.block;
  }

  public ControlInstructionLoop(InstructionForEach forEach)
  {
    super(forEach);
    isForEach = true;
    loopBlock = forEach.block;
    // For-each keeps no condition or increment, so those fields stay null.
    loopAssign = new ControlInstructionSet(forEach);
  }

  /**
   * @override
   * @see ch.veltavan.ivy.scripting.language.impl.ControlInstruction#acceptControlInstructionVisitor(ch.veltavan.ivy.scripting.language.impl.ControlInstructionVisitor<R>)
   */
  @Override
  void acceptControlInstructionVisitor(ControlInstructionVisitor<?> visitor) throws IvyScriptRuntimeException
  {
    if (isForEach)
      visitor.visitControlInstructionForEach(this);
    else
      visitor.visitControlInstructionLoop(this);
  }

  /**
   * @override
   * @see ch.veltavan.ivy.scripting.language.impl.ControlInstruction#toStringInternal()
   */
  @Override
  protected String toStringInternal()
  {
    return getOriginalInstruction().toString();
  }
}
