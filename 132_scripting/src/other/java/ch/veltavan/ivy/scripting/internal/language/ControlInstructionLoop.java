/*
 * Wraps a loop instruction as a control step for a ControlInstructionVisitor, in one of two forms
 * picked by the constructor used. The counted form copies the block, increment and condition from
 * an InstructionLoop. The for-each form copies the block and builds a ControlInstructionSet that
 * stores each element into the loop variable. isForEach then decides which of the visitor's two
 * loop methods receives this object.
 */
package ch.veltavan.ivy.scripting.internal.language;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;

import java.util.Iterator;

public class ControlInstructionLoop extends ControlInstruction
{
    /**
     * Set only by the constructors; it decides the dispatch, so the for-each form reaches
     * visitControlInstructionForEach and the counted form reaches visitControlInstructionLoop.
     */
    private boolean isForEach = false;
    /**
     * For loop
     */
    Instruction loopBlock;
    Instruction loopIncrement;
    Instruction loopCondition;

    /**
     * Foreach loop
     */
    Iterator<?> loopIterator;
    /**
     * Assigned only by the for-each constructor and stays null for the counted form.
     */
    ControlInstructionSet loopAssign;



    /**
     * For loop
     * 
     * @param loop
     */
    public ControlInstructionLoop(InstructionLoop loop)
    {
        super(loop);
        this.isForEach = false;
        this.loopIncrement = loop.inkr;
        this.loopCondition = loop.condition;
        loopBlock = loop.block;
    }

    /**
     * Foreach loop.
     * 
     * @param loop
     */
    public ControlInstructionLoop(InstructionForEach loop)
    {
        super(loop);
        this.isForEach = true;
        loopBlock = loop.block;
        // Built from the same InstructionForEach, so its memberName is the loop variable's name
        // and, with isField false, it dispatches as a variable store.
        loopAssign = new ControlInstructionSet(loop);
    }

    @Override
    void acceptControlInstructionVisitor(ControlInstructionVisitor<?> visitor) throws IvyScriptRuntimeException
    {
        if (isForEach)
        {
            visitor.visitControlInstructionForEach(this);
        }
        else
        {
            visitor.visitControlInstructionLoop(this);
        }
    }

    @Override
    protected String toStringInternal()
    {
        return getOriginalInstruction().toString();
    }
}
