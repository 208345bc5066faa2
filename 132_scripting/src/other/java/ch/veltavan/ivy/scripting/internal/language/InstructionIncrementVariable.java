/*
 * Holds a "++/--" operation on a named variable, together with the step and the prefix or postfix
 * form. The visitor performs it through visitInstructionIncrementVariable.
 */
package ch.veltavan.ivy.scripting.internal.language;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.internal.language.search.InstructionVisitor;

/**
 * Executes "++/--" increment prefix or postfix operation on loval variable.
 *
 */
public class InstructionIncrementVariable extends Instruction
{


  public final String variableName;
  /**
   * Stored unchanged, with no check on its sign or size.
   */
  public final int incr;
  /**
   * Distinguishes the prefix form (true) from the postfix form (false).
   */
  public final boolean prefix;


  InstructionIncrementVariable(String _variableName, int _incr, boolean _prefix,
          int start, int end)
  {
    super(start, end);
    variableName = _variableName;
    incr = _incr;
    prefix = _prefix;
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
    return vis.visitInstructionIncrementVariable(this);
  }
  
}
