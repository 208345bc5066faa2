/*
 * Represents a store into a named variable or field. It is built from five kinds of source
 * instruction: a for-each loop variable, a variable declaration, a field increment, a field set
 * and a variable set. Only the two field constructors set isField. That flag decides whether a
 * visitor gets visitControlInstructionSetField or visitControlInstructionSetVariable, and
 * isField(String) uses it to tell whether this instruction stores a given field.
 */
package ch.veltavan.ivy.scripting.internal.language;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;

public class ControlInstructionSet extends ControlInstruction
{
    /**
     * Stays false for the variable, declaration and for-each constructors.
     */
    private boolean isField = false;
    /**
     * Name of the target variable or field, taken from whichever source instruction was passed in.
     */
    String memberName;

    /**
     * Foreach loop
     * 
     * @param loop
     */
    public ControlInstructionSet(InstructionForEach loop)
    {
        super(loop);
        this.memberName = loop.varName;
    }


    /**
     * Variable declaration
     * 
     * @param var
     */
    public ControlInstructionSet(InstructionDeclareVariable var)
    {
        super(var);
        this.memberName = var.varName;
    }

    /**
     * Field increment
     * 
     * @param field
     */
    public ControlInstructionSet(InstructionIncrementField field)
    {
        super(field);
        this.isField = true;
        this.memberName = field.fieldName;
    }

    /**
     * Field set
     * 
     * @param setField
     */
    public ControlInstructionSet(InstructionSetField setField)
    {
        super(setField);
        this.isField = true;
        this.memberName = setField.fieldName;
    }

    /**
     * Variable set
     * 
     * @param setVar
     */
    public ControlInstructionSet(InstructionSetVariable setVar)
    {
        super(setVar);
        this.memberName = setVar.variableName;
    }

    @Override
    void acceptControlInstructionVisitor(ControlInstructionVisitor<?> visitor) throws IvyScriptRuntimeException
    {
        if (this.isField)
        {
            visitor.visitControlInstructionSetField(this);
        }
        else
        {
            visitor.visitControlInstructionSetVariable(this);
        }
    }

    @Override
    protected String toStringInternal()
    {
        return getOriginalInstruction().toString();
    }

    /**
     * @param name name of field
     * @return whether this instruction sets the field with the given name
     */
    public boolean isField(String name)
    {
        // The flag is checked first, so a variable store named x still gives false for
        // isField("x"); only a field store whose name matches gives true.
        if (this.isField && this.memberName.equals(name))
        {
            return true;
        }
        return false;
    }
}
