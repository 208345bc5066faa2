/*
 * Exposes one named entry of a Tuple as a script field. get reads the value by name. set first
 * casts the value into the field's type and then stores it. Cast errors propagate unchanged, an
 * IllegalStateException from the tuple is reported as the field being read-only, and any other
 * failure is reported as field not found.
 */
package ch.veltavan.ivy.scripting.types.classmembers.impl;

import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptCastException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptFieldNotFoundException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptReadOnlyException;
import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyField;
import ch.veltavan.ivy.scripting.types.impl.TupleClass;

public class IvyTupleField extends IvyField implements IIvyField
{
    public IvyTupleField(TupleClass ownerType, String name, IIvyClass<?> type, String helpText)
    {
        super(ownerType, name, type, helpText);
    }

    @Override
    public Object get(Object target) throws IvyScriptException
    {
        try
        {
            // Any failure is reported as field not found, including a target that is null or not a
            // Tuple.
            return ((Tuple) target).get(getName());
        }
        catch (Exception ex)
        {
            throw new IvyScriptFieldNotFoundException(target, getName(), ex);
        }
    }

    @Override
    public void set(Object target, Object value) throws IvyScriptException
    {
        try
        {
            ((Tuple) target).set(getName(), getType().castInto(value));
        }
        catch (IvyScriptCastException ex)
        {
            // Rethrown as is, so the broader Exception catch below does not turn a cast failure
            // into field not found.
            throw ex;
        }
        catch (IllegalStateException ex)
        {
            // An IllegalStateException raised while storing is mapped to read-only for this field
            // name.
            throw new IvyScriptReadOnlyException(getName());
        }
        catch (Exception ex)
        {
            throw new IvyScriptFieldNotFoundException(target, getName(), ex);
        }
    }

    @Override
    public boolean isStatic()
    {
        return false;
    }
}
