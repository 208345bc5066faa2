/*
 * Builds a list literal from its element nodes, which are held in the inherited elements array.
 * The list's element type is resolved by name through a class repository.
 */
package ch.veltavan.ivy.scripting.internal.language;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.internal.language.search.InstructionVisitor;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;

import java.util.List;

public class InstructionCreateList extends InstructionArray
{
  
  /**
   * Left non-final and preset to "List". getListType resolves whatever name the field holds when
   * it is called, so reassigning the field changes the type it returns.
   */
  public String className = "List";
   
  InstructionCreateList(Instruction[] _elements, int start, int end)
  {
    super(_elements, start, end);
  }

  InstructionCreateList(List<Instruction> _elementList, int start, int end)
  {
    super(_elementList, start, end);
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
    return vis.visitInstructionList(this);
  }
  
  /**
   * Looks the current className up in the given repository. The result depends entirely on what
   * that repository returns for the name.
   */
  public IIvyClass<?> getListType(IIvyScriptClassRepository classRepository)
  {
    return classRepository.getIvyClassForName(className);
  }

}
