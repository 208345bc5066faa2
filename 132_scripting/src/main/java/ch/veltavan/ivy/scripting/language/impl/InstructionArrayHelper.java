/*
 * Lets callers walk children uniformly: an array instruction yields its own elements array, not a
 * copy, and anything else, null included, is wrapped as a one-element array.
 */
package ch.veltavan.ivy.scripting.language.impl;

import ch.veltavan.ivy.scripting.language.IIvyScriptInstruction;

public class InstructionArrayHelper
{
  public static IIvyScriptInstruction[] getInnerInstructions(IIvyScriptInstruction instructionArray)
  {
    if (instructionArray instanceof InstructionArray)
    {
      return ((InstructionArray) instructionArray).elements;
    }
    return new IIvyScriptInstruction[] {instructionArray};
  }
}
