/*
 * Represents a break or continue inside a loop, chosen by a single flag. The visitor handles it
 * through visitInstructionLoopControl.
 */
package ch.veltavan.ivy.scripting.internal.language;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.internal.language.search.InstructionVisitor;

/**
 * Implements "break" and "continue" loop control statements.
 *
 */
public class InstructionLoopControl extends Instruction
{

  /**
   * True for break and false for continue. It has package access only, so code outside this
   * package cannot read it.
   */
  final boolean isBreak;
  
  InstructionLoopControl(boolean _isBreak, int start, int end)
  {
    super(start, end);
    isBreak = _isBreak;
  }


  @Override
  public boolean isStatement()
  {
    return false;
  }


  @Override
  public <R> R acceptInstructionVisitor(InstructionVisitor<R> vis)
          throws IvyScriptRuntimeException
  {
    return vis.visitInstructionLoopControl(this);
  }
  
}
