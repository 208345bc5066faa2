package ch.veltavan.ivy.scripting.language.impl;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.language.search.impl.InstructionVisitor;

/**
 * IvyScript parser syntax tree element for loop control (break, continue)
 * 
 * The parser defines the semantic restrictions
 * <pre>{@code
 * MethodCallConstruct: 
 *   break
 *   continue
 * }</pre>
 */
public class InstructionLoopControl extends Instruction
{
  /**
   * True for break, false for continue; unlike the other node fields it is package-private.
   */
  final boolean isBreak;

  InstructionLoopControl(boolean _isBreak, int start, int end)
  {
    super(start, end);
    isBreak = _isBreak;
  }
  
  
  /**
   * Treated as an expression node, not a statement.
   */
  @Override
  public boolean isStatement()
  {
    return false;
  }

  @Override
  public <R> R acceptInstructionVisitor(InstructionVisitor<R> vis) throws IvyScriptRuntimeException
  {
    return vis.visitInstructionLoopControl(this);
  }
  
}
