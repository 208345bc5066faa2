package ch.veltavan.ivy.scripting.language.impl;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.language.search.impl.InstructionVisitor;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;

/**
 * IvyScript parser syntax tree element for type checks.
 * The parser defines the syntax of the constructs.
 * <pre>{@code
 *  Instanceof		: object instanceof ClassName;
 *  CastTo			: object as ClassNAme;
 * }</pre>
 */
public class InstructionTypeOperation extends Instruction
{
  /**
   * INSTANCEOF for the instanceof check, AS for the as cast.
   */
  public static enum Operator { INSTANCEOF, AS }
  
  public final Instruction object;
  public final Operator operator;
  /**
   * Only the type name is kept; getType resolves it on demand.
   */
  public final String typeName;
  
  InstructionTypeOperation(Instruction _object, Operator _operator, String _typeName, int start, int end)
  {    
    super(start, end);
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
  public <R> R acceptInstructionVisitor(InstructionVisitor<R> vis) throws IvyScriptRuntimeException
  {
    return vis.visitInstructionTypeOperation(this);
  }
  
  /**
   * Looks the name up in the given repository on every call; the result is not cached.
   */
  public IIvyClass<?> getType(IIvyScriptClassRepository classRepository)
  {
    return classRepository.getIvyClassForName(typeName);
  }
  
}
