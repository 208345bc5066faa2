/*
 * Declaration of a typed variable with an optional initial value. A block constructed without an
 * explicit flag needs its own variable context exactly when one of its direct elements is of this
 * type. The same node also serves as the exception variable of a catch clause.
 */
package ch.veltavan.ivy.scripting.language.impl;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.language.search.impl.InstructionVisitor;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;

/**
 * Instruction to declare a new variable.
 */
public class InstructionDeclareVariable extends Instruction
{
  /** The type name. */
  public final String typeName;
  /** Name of the variable. */
  public final String varName;
  /** The init value expression. */
  public final Instruction initValue;

  /**
   * Constructor.
   * 
   * @param _typeName
   * @param _varName
   * @param _initValue
   */
  protected InstructionDeclareVariable(String _typeName, String _varName, Instruction _initValue, int start, int end)
  {
    super(start, end);
    this.typeName = _typeName;
    this.varName = _varName;
    // May be null, in which case the text form omits the " = value" part.
    this.initValue = _initValue;
  }

  @Override
  public <R> R acceptInstructionVisitor(InstructionVisitor<R> vis) throws IvyScriptRuntimeException
  {
    return vis.visitInstructionDeclareVariable(this);
  }

  @Override
  public boolean isStatement()
  {
    return true;
  }
  
  /**
   * Passes typeName to the repository unchanged on every call, so each lookup reflects the
   * repository's current state.
   */
  public IIvyClass<?> getType(IIvyScriptClassRepository classRepository)
  {
    return classRepository.getIvyClassForName(typeName);
  }
}
