/*
 * List literal whose elements are the inherited child instructions. The list type is looked up by
 * name in a class repository on request.
 */
package ch.veltavan.ivy.scripting.language.impl;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.language.search.impl.InstructionVisitor;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;

import java.util.List;

/**
 * Construct a list instruction.
 */
public class InstructionCreateList extends InstructionArray
{
  /**
   * Name resolved by getListType. It starts as "List" and, being public and non-final, can be
   * reassigned before the lookup.
   */
  public String className = "List";

  /**
   * Create a new list with the given elements.
   * 
   * @param _elements
   */
  InstructionCreateList(Instruction[] _elements, int start, int end)
  {
    super(_elements, start, end);
  }

  /**
   * Constructor with element list.
   * 
   * @param elementList
   */
  InstructionCreateList(List<Instruction> elementList, int start, int end)
  {
    super(elementList, start, end);
  }

  @Override
  public boolean isStatement()
  {
    return false;
  }

  @Override
  public <R> R acceptInstructionVisitor(InstructionVisitor<R> vis) throws IvyScriptRuntimeException
  {
    return vis.visitInstructionList(this);
  }
  
  /**
   * Resolves className through the given repository at call time, so the result follows the
   * current value of the field.
   */
  public IIvyClass<?> getListType(IIvyScriptClassRepository classRepository)
  {
    return classRepository.getIvyClassForName(className);
  }

}
