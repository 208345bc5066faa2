/*
 * Builds a call to __throwExceptionHandlerNotAvailableException with one argument. A list
 * instruction contributes only its second element, at index 1, together with the list's source
 * range. Any other argument is passed whole, cast to Instruction, with its own range.
 */
package ch.veltavan.ivy.scripting.language.impl;

import ch.veltavan.ivy.scripting.language.IIvyScriptInstruction;

public class ThrowExceptionHandlerNotAvailableInstructionCreator 
{
  public static Instruction create(IIvyScriptInstruction arguments)
  {
    if (arguments instanceof InstructionCreateList)
    {
      InstructionCreateList list = (InstructionCreateList)arguments;
      return new InstructionInvokeFunction("__throwExceptionHandlerNotAvailableException", new Instruction[]{list.elements[1]}, list.getStartPosition(), list.getEndPosition());
    }
    return new InstructionInvokeFunction("__throwExceptionHandlerNotAvailableException", new Instruction[]{(Instruction)arguments}, ((Instruction)arguments).getStartPosition(), ((Instruction)arguments).getEndPosition());
  }
  
}
