/*
 * Represents one instanceof or as expression in a parsed script as an immutable node holding the
 * operand instruction, the operator and the target type kept only as a name. Visitors reach it
 * through double dispatch. The name is turned into a class only on request, through whichever
 * class repository the caller passes to getType.
 */
package ch.veltavan.ivy.scripting.internal.language;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.internal.language.search.InstructionVisitor;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;

/**
 * This is a class for the Ivy Script operators &lsquo;instanceof&rsquo;
 * and &lsquo;as&rsquo;.
 */
public class InstructionTypeOperation extends Instruction
{
  public enum Operator { INSTANCEOF, AS }
   
  public final Instruction object;
  public final Operator operator;
  public final String typeName;
  
  InstructionTypeOperation(Instruction _object, Operator _operator, String _typeName, int start, int end)
  {
      super(start,end);
      object = _object;
      operator = _operator;
      typeName = _typeName;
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
    return vis.visitInstructionTypeOperation(this);
  }
  
  public IIvyClass<?> getType(IIvyScriptClassRepository classRepository)
  {
	  return classRepository.getIvyClassForName(typeName);
  }
}
