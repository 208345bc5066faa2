/*
 * Records a call of a named function with its argument instructions, which the array base class
 * stores from either an array or a list; visitors receive it through their function-call handler,
 * and it never counts as a statement.
 */
package ch.veltavan.ivy.scripting.language.impl;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.language.search.impl.InstructionVisitor;

import java.util.List;

/**
 * IvyScript parser syntax tree element for function calls
 */
public class InstructionInvokeFunction extends InstructionArray
{
  public final String functionName;
  
  InstructionInvokeFunction(String _functionName, Instruction[] _arguments, int start, int end)
  {
    super(_arguments, start, end);
    // Interning gives equal function names one shared String instance.
    functionName = _functionName.intern();
  }
  
  InstructionInvokeFunction(String _functionName, List<Instruction> _argList, int start, int end) 
  {
    super(_argList, start, end);
    functionName = _functionName.intern();
  }
  
  @Override
  public boolean isStatement()
  {
    return false;
  }

  @Override
  public <R> R acceptInstructionVisitor(InstructionVisitor<R> vis) throws IvyScriptRuntimeException
  {
    return vis.visitInstructionInvokeFunction(this);
  }
    
}
