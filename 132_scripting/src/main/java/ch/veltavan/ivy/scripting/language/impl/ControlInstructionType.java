/*
 * Control instruction for a type operation. It keeps the operation's operator and the class it
 * names, resolved through the class repository, for visitControlInstructionType.
 */
package ch.veltavan.ivy.scripting.language.impl;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;

public class ControlInstructionType extends ControlInstruction
{
  /**
   * The type operation to apply, copied from the source instruction's operator.
   */
  InstructionTypeOperation.Operator typeOperator;

  IIvyClass<?> type;

  public ControlInstructionType(InstructionTypeOperation typeOp, IIvyScriptClassRepository classRepository)
  {
    super(typeOp);
    // Resolved once at construction, so every visit uses the same class object.
    type = typeOp.getType(classRepository);
    typeOperator = typeOp.operator;
  }

  /**
   * @override
   * @see ch.veltavan.ivy.scripting.language.impl.ControlInstruction#acceptControlInstructionVisitor(ch.veltavan.ivy.scripting.language.impl.ControlInstructionVisitor<R>)
   */
  @Override
  void acceptControlInstructionVisitor(ControlInstructionVisitor<?> visitor) throws IvyScriptRuntimeException
  {
    visitor.visitControlInstructionType(this);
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
