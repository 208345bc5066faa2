/*
 * Base for instructions that carry an ordered sequence of child instructions, stored in one public
 * array that visitors iterate over.
 */
package ch.veltavan.ivy.scripting.language.impl;

import java.util.List;

abstract class InstructionArray extends Instruction
{
  public final Instruction[] elements;
  /**
   * Shared by every instance built with the position-only constructor, so zero-element
   * instructions hold no array of their own.
   */
  private static final Instruction[] EMPTY_ARRAY = new Instruction[0];

  InstructionArray(int start, int end)
  {
    super(start, end);
    this.elements = EMPTY_ARRAY;
  }

  InstructionArray(Instruction[] _elements, int start, int end)
  {
    super(start, end);
    this.elements = _elements;
  }

  InstructionArray(List<Instruction> instructionList, int start, int end)
  {
    this(instructionList.toArray(new Instruction[instructionList.size()]), start, end);
  }
}
