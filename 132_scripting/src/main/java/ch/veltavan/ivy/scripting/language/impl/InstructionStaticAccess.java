package ch.veltavan.ivy.scripting.language.impl;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.language.search.impl.InstructionVisitor;

/**
 * IvyScript parser syntax tree element for accessing static members
 * of IvyScript classes.
 * Only the names of static elements are preserved in the syntax tree. 
 * The receiver of this instruction has to resolve the static element 
 * through the class repository.
 */
public class InstructionStaticAccess extends Instruction
{
  /**
   * Not interned, unlike the class name of InstructionInvokeConstructor, so compare it with
   * equals.
   */
  public final String className;
  
  InstructionStaticAccess(String _className, int start, int end)
  {    
    super(start, end);
    // Only the name is kept; the class is resolved through the class repository when the node is
    // used.
    className = _className;
  }

  @Override
  public <R> R acceptInstructionVisitor(InstructionVisitor<R> vis) throws IvyScriptRuntimeException
  {
    return vis.visitInstructionStaticAccess(this);
  }

  /**
   * Treated as an expression, not a statement.
   */
  @Override
  public boolean isStatement()
  {
    return false;
  }
  
}
