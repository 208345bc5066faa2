package ch.veltavan.ivy.scripting.language.impl;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.language.search.impl.InstructionVisitor;

/**
 * IvyScript parser syntax tree element for incrementing
 * the value of a variable. It supports
 * a prefix and a postfix notation. 
 * 
 * The parser defines the semantic restrictions.
 * <pre>{@code
 * MethodCallConstruct: 
 *   variableName++  //incr=1
 *   variableName--  //incr = -1
 *   ++variableName  //prefix = true
 *   --variableName  //incr=-1, prefix = true
 * }</pre>
 */
public class InstructionIncrementVariable extends Instruction
{
  /**
   * Name of the variable changed in place.
   */
  public final String variableName;
  /**
   * Step added to the variable: 1 for ++, -1 for --.
   */
  public final int incr;
  /**
   * True for ++variableName and --variableName, false when the operator follows the name.
   */
  public final boolean prefix;
  
  InstructionIncrementVariable(String _variableName, int _incr, boolean _prefix, int start, int end)
  {
    super(start, end);
    variableName = _variableName;
    incr = _incr;
    prefix = _prefix; 
  }

  /**
   * Treated as an expression, not a statement, although it changes the variable.
   */
  @Override
  public boolean isStatement()
  {
    return false;
  }

  @Override
  public <R> R acceptInstructionVisitor(InstructionVisitor<R> vis) throws IvyScriptRuntimeException
  {
    return vis.visitInstructionIncrementVariable(this);
  }
  
}
