package ch.veltavan.ivy.scripting.internal.language;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.internal.language.search.InstructionVisitor;

import java.util.List;

/**
 * Implements a function call.
 */
public class InstructionInvokeFunction extends InstructionArray
{

 
  public final String functionName;

  
  /**
   * Creates a new instance of this command.
   * @param _functionName
   * @param _arguments
   * @param start
   * @param end
   */
  InstructionInvokeFunction(String _functionName, Instruction[] _arguments,
          int start, int end)
  {
    // Arguments are kept in call order. A null array throws NullPointerException in the base
    // constructor.
    super(_arguments, start, end);
    // Interned, so equal function names share one String instance. A null name throws
    // NullPointerException here.
    functionName = _functionName.intern();
  }
    
  
  /**
   * Creates a new instance of this command.
   * @param _functionName
   * @param _argList
   * @param start
   * @param end
   */
  InstructionInvokeFunction(String _functionName, List<Instruction> _argList,
          int start, int end)
  {
    // Arguments are copied from the list into a new array in list order.
    super(_argList, start, end);
    functionName = _functionName.intern();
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
    return vis.visitInstructionInvokeFunction(this);
  }
  
}
