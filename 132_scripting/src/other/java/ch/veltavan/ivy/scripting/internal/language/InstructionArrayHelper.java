/*
 * Flattens an instruction into its children. Array-based instructions return their own elements
 * array, and any other instruction is wrapped in a one-element array.
 */
package ch.veltavan.ivy.scripting.internal.language;

import ch.veltavan.ivy.scripting.language.IIvyScriptInstruction;

public class InstructionArrayHelper
{
  public static IIvyScriptInstruction[] getInnerInstructions(IIvyScriptInstruction instructionArray)
  {
    if (instructionArray instanceof InstructionArray) 
      return ((InstructionArray)instructionArray).elements;
    
    return new IIvyScriptInstruction[] {instructionArray};
  }


}
