/*
 * Builds an instruction that calls the script function
 * __throwExceptionHandlerNotAvailableException over the same source range as the instruction it is
 * given.
 */
package ch.veltavan.ivy.scripting.internal.language;

import ch.veltavan.ivy.scripting.language.IIvyScriptInstruction;

/**
 * Replacement for the missing exception handler exeption instruction
 */
public class ThrowExceptionHandlerNotAvailableInstructionCreator
{
  public static Instruction create(final IIvyScriptInstruction args)
  {
    // A list contributes only its second element as the call argument, so it must hold at least
    // two elements.
    if (args instanceof InstructionCreateList)
    {
      InstructionCreateList create = (InstructionCreateList) args;
      return new InstructionInvokeFunction("__throwExceptionHandlerNotAvailableException", new Instruction[]
              { create.elements[1] },
              create.getStartPosition(), create.getEndPosition());
    }

    // Any other argument must itself be an Instruction and is passed whole, keeping its own start
    // and end.
    return new InstructionInvokeFunction("__throwExceptionHandlerNotAvailableException", new Instruction[]
            { (Instruction) args },
            ((Instruction) args).getStartPosition(), ((Instruction) args).getEndPosition());
  }
}
