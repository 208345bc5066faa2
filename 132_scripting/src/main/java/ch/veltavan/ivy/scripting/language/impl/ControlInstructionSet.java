/*
 * Control instruction that stores a value into a named variable or field. Its five constructors
 * take for-each, variable-declaration, increment-field, set-field or set-variable instructions.
 * The two field constructors set isField, which sends accept to visitControlInstructionSetField.
 * All the others go to visitControlInstructionSetVariable.
 */
package ch.veltavan.ivy.scripting.language.impl;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;

public class ControlInstructionSet extends ControlInstruction
{
  private final boolean isField;

  String memberName;

  public ControlInstructionSet(InstructionForEach forEach)
  {
    super(forEach);
    isField = false;
    // The for-each loop variable is written like an ordinary variable; ControlInstructionLoop
    // builds one of these for its loopAssign.
    memberName = forEach.varName;
  }

  public ControlInstructionSet(InstructionDeclareVariable varDecl)
  {
    super(varDecl);
    isField = false;
    memberName = varDecl.varName;
  }

  public ControlInstructionSet(InstructionIncrementField incrField)
  {
    super(incrField);
    isField = true;
    // Takes the name from fieldName, as ControlInstructionGet does for the same increment
    // instruction.
    memberName = incrField.fieldName;
  }

  public ControlInstructionSet(InstructionSetField setField)
  {
    super(setField);
    isField = true;
    memberName = setField.fieldName;
  }

  public ControlInstructionSet(InstructionSetVariable setVar)
  {
    super(setVar);
    isField = false;
    memberName = setVar.variableName;
  }

  /**
   * @override
   * @see ch.veltavan.ivy.scripting.language.impl.ControlInstruction#acceptControlInstructionVisitor(ch.veltavan.ivy.scripting.language.impl.ControlInstructionVisitor<R>)
   */
  @Override
  void acceptControlInstructionVisitor(ControlInstructionVisitor<?> visitor) throws IvyScriptRuntimeException
  {
    if (isField)
      visitor.visitControlInstructionSetField(this);
    else
      visitor.visitControlInstructionSetVariable(this);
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

  public boolean isField(String name)
  {
    // True only for field stores whose name is exactly equal; variable stores never match, even
    // with the same name.
    if (isField == true && memberName.equals(name))
      return true;
    else
      return false;
  }
}
