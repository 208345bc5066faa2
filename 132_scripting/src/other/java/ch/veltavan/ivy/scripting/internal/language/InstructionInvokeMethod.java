/*
 * Represents a call of a named method on a receiver expression, with argument nodes in the
 * inherited elements array. Two helper methods recognize the special methods "toType" and
 * "toTypedList" when they are called with a single class argument. The visitor executes the call
 * through visitInstructionInvokeMethod.
 */
package ch.veltavan.ivy.scripting.internal.language;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.internal.language.search.InstructionVisitor;

import java.util.List;

/**
 * Implements a method call.
 *
 */
public class InstructionInvokeMethod extends InstructionArray
{


  public final Instruction receiver;
  /**
   * Interned in every constructor, so equal names share one String instance. A null name throws.
   */
  public final String methodName;


  /**
   * No-argument call. The elements array is the shared empty array, so its length is 0.
   */
  InstructionInvokeMethod(Instruction _receiver, String _methodName, int start,
          int end)
  {
    super(start, end);
    receiver = _receiver;
    methodName = _methodName.intern();
  }


  InstructionInvokeMethod(Instruction _receiver, String _methodName,
          Instruction _argument, int start, int end)
  {
    super(new Instruction[] { _argument }, start, end);
    receiver = _receiver;
    methodName = _methodName.intern();
  }


  InstructionInvokeMethod(Instruction _receiver, String _methodName,
          Instruction[] _arguments, int start, int end)
  {
    super(_arguments, start, end);
    receiver = _receiver;
    methodName = _methodName.intern();
  }


  InstructionInvokeMethod(Instruction _receiver, String _methodName,
          List<Instruction> _argList, int start, int end)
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
  public <R> R acceptInstructionVisitor(InstructionVisitor<R> vis)
          throws IvyScriptRuntimeException
  {
    return vis.visitInstructionInvokeMethod(this);
  }

  
  /**
   * True only when the method name is exactly "toType" and containsSingleClassParam holds. For
   * example, toType with two arguments gives false.
   */
  public boolean isToTypeInstruction()
  {
    if (containsSingleClassParam() && "toType".equals(methodName)) {
      return true;
    }
    return false;
 }

  
  /**
   * Same test as isToTypeInstruction, but for the method name "toTypedList".
   */
  public boolean isToTypedListInstruction()
  {
    if (containsSingleClassParam() && "toTypedList".equals(methodName)) {
      return true;
    }
    return false;
  }

  
  /**
   * True only for exactly one argument that is a field read named "class". Because
   * InstructionGetField strips a leading "#", an argument written "#class" also matches. Zero
   * arguments, two arguments, or a field named "name" give false.
   */
  public boolean containsSingleClassParam()
  {
    if (elements.length == 1 &&
        elements[0] instanceof InstructionGetField &&
        ((InstructionGetField)elements[0]).fieldName.equals("class"))
      {
       return true;
      }
      
    return false;
  }
  
}
