/*
 * Represents a bare class name used as an expression, for example as the receiver of a static
 * member access. The visitor resolves it through visitInstructionStaticAccess.
 */
package ch.veltavan.ivy.scripting.internal.language;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.internal.language.search.InstructionVisitor;

/**
 * Gets a static object- represents a class name.
 */
public class InstructionStaticAccess extends Instruction
{


  /**
   * Stored exactly as given and not interned, unlike the names in the invocation nodes.
   */
  public final String className;


  InstructionStaticAccess(String _className, int start, int end)
  {
    super(start, end);
    className = _className;
  }


  @Override
  public <R> R acceptInstructionVisitor(InstructionVisitor<R> vis)
          throws IvyScriptRuntimeException
  {
    return vis.visitInstructionStaticAccess(this);
  }


  @Override
  public boolean isStatement()
  {
    return false;
  }
  
}
