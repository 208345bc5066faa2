/*
 * Control instruction that builds a list. It takes the element count and the resolved list type
 * from a create-list instruction, so that visitControlInstructionMakeList can assemble the list.
 */
package ch.veltavan.ivy.scripting.language.impl;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;

public class ControlInstructionMakeList extends ControlInstruction
{
  /**
   * Number of element expressions in the source: an instruction with four elements gives 4, and an
   * empty list gives 0.
   */
  int listSize;

  IIvyClass<?> listType;

  public ControlInstructionMakeList(InstructionCreateList createList, IIvyScriptClassRepository classRepository)
  {
    super(createList);
    listSize = createList.elements.length;
    // The type is resolved once here through the repository, not on each visit.
    listType = createList.getListType(classRepository);
  }

  /**
   * @override
   * @see ch.veltavan.ivy.scripting.language.impl.ControlInstruction#acceptControlInstructionVisitor(ch.veltavan.ivy.scripting.language.impl.ControlInstructionVisitor<R>)
   */
  @Override
  void acceptControlInstructionVisitor(ControlInstructionVisitor<?> visitor) throws IvyScriptRuntimeException
  {
    visitor.visitControlInstructionMakeList(this);
  }

  /**
   * @override
   * @see ch.veltavan.ivy.scripting.language.impl.ControlInstruction#toStringInternal()
   */
  @Override
  protected String toStringInternal()
  {
    return getOriginalInstruction().toString();
  }

}
