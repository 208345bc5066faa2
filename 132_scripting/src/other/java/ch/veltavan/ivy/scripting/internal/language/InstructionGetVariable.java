package ch.veltavan.ivy.scripting.internal.language;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.internal.language.search.InstructionVisitor;

/**
 * Gets the value of a variable.  If the name starts with "#", the variable
 * is not autoinitialized, otherwise it is autoinitialized when
 * trying to obtain it from the current context.
 *
 */
public class InstructionGetVariable extends Instruction
{

  public final String variableName;
  public final boolean autoInitialize;


  InstructionGetVariable(String name, int start, int end)
  {
    super(start, end);
    // Same rule as field access. "#x" gives variableName "x" with autoInitialize false, and "x"
    // gives true. Only one leading "#" is stripped, and a null name throws NullPointerException.
    if (name.startsWith("#"))
    {
      this.variableName = name.substring(1);
      autoInitialize = false;
    }
    else
    {
      this.variableName = name;
      autoInitialize = true;
    }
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
    return vis.visitInstructionGetVariable(this);
  }
  
}
