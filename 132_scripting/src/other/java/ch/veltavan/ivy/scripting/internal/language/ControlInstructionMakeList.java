/*
 * Captures from a list-creation instruction the number of elements and the list's type, resolved
 * once through the class repository. A visitor reads both through visitControlInstructionMakeList
 * to build the list.
 */
package ch.veltavan.ivy.scripting.internal.language;

import ch.veltavan.ivy.scripting.exceptions.runtime.IvyScriptRuntimeException;
import ch.veltavan.ivy.scripting.system.IIvyScriptClassRepository;
import ch.veltavan.ivy.scripting.types.IIvyClass;

public class ControlInstructionMakeList extends ControlInstruction
{
    int listSize;
    IIvyClass<?> listType;

    public ControlInstructionMakeList(InstructionCreateList list, IIvyScriptClassRepository classRepository)
    {
        super(list);
        // Counts the element expressions, so [a, b, c] gives 3 and an empty list literal gives 0.
        this.listSize = list.elements.length;
        // Resolved here at construction, so the visitor needs no repository lookup of its own.
        this.listType = list.getListType(classRepository);
    }

    @Override
    void acceptControlInstructionVisitor(ControlInstructionVisitor<?> visitor) throws IvyScriptRuntimeException
    {
        visitor.visitControlInstructionMakeList(this);
    }

    @Override
    protected String toStringInternal()
    {
        return getOriginalInstruction().toString();
    }
}
