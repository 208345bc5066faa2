/*
 * Represents a method call on a receiver instruction, with the arguments stored by the array base
 * class. Besides visitor dispatch, it recognises two special calls, toType and toTypedList, each
 * with exactly one argument that reads a field named class, such as x.toType(Person.class).
 */
package ch.veltavan.ivy.scripting.language.impl;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.language.search.impl.InstructionVisitor;

import java.util.List;

/**
 * IvyScript parser syntax tree element for method calls
 */
public class InstructionInvokeMethod extends InstructionArray
{
  public final Instruction receiver;
  public final String methodName;
  
  InstructionInvokeMethod(Instruction _receiver, String _methodName, int start, int end)
  {
    super(start, end);
    receiver = _receiver;
    methodName = _methodName.intern();
  }
  
  InstructionInvokeMethod(Instruction _receiver, String _methodName, Instruction _argument, int start, int end)
  {
    super(new Instruction[] {_argument}, start, end);
    receiver = _receiver;
    methodName = _methodName.intern();
  }
  
  InstructionInvokeMethod(Instruction _receiver, String _methodName, Instruction[] _arguments, int start, int end)
  {
    super(_arguments, start, end);
    receiver = _receiver;
    methodName = _methodName.intern();
  }
  
  InstructionInvokeMethod(Instruction _receiver, String _methodName, List<Instruction> _argList, int start, int end)
  {
    super(_argList, start, end);
    receiver = _receiver;
    methodName = _methodName.intern();
  }
    
  @Override
  public boolean isStatement()
  {
    return false;
  }

  @Override
  public <R> R acceptInstructionVisitor(InstructionVisitor<R> vis) throws IvyScriptRuntimeException
  {
    return vis.visitInstructionInvokeMethod(this);
  }

  public boolean isToTypeInstruction()
  {
    // Both checks must hold: x.toType(a, Person.class) fails on the argument count, and
    // x.toType(y) fails on the argument shape.
    if (containsSingleClassParam() && "toType".equals(methodName))
    {
      return true;
    }
    return false;
  }
  
  public boolean isToTypedListInstruction()
  {
    if (containsSingleClassParam() && "toTypedList".equals(methodName))
    {
      return true;
    }
    return false;
  }

  /**
   * True only when there is exactly one argument and it is a field read whose field name is the
   * literal class; the instanceof test guards the cast that follows it.
   */
  public boolean containsSingleClassParam()
  {
    if (elements.length == 1
            && elements[0] instanceof InstructionGetField 
            && "class".equals(((InstructionGetField)elements[0]).fieldName))
    {
      return true;
    }
    return false;
  }
    
}
