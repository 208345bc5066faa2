/*
 * Holds the true and false branch expressions of a conditional instruction and passes itself to
 * visitControlInstructionSelect.
 */
package ch.veltavan.ivy.scripting.internal.language;

public class ControlInstructionSelect extends ControlInstruction
{
    Instruction ifExpr;
    Instruction elseExpr;

    public ControlInstructionSelect(InstructionConditional select)
    {
        super(select);
        this.ifExpr = select.ifTrue;
        // Copied as is, so it is null when the conditional has no else part, a case InstrToCode
        // also allows.
        this.elseExpr = select.ifFalse;
    }

    @Override
    void acceptControlInstructionVisitor(ControlInstructionVisitor<?> visitor)
    {
        visitor.visitControlInstructionSelect(this);
    }

    @Override
    protected String toStringInternal()
    {
        return new StringBuilder("select: ").append(getOriginalInstruction().toString()).toString();
    }
}
