/*
 * Describes one named field of a Tuple script type, reading and writing it through the Tuple's
 * name-based get and set and translating failures into scripting exceptions.
 */
package ch.veltavan.ivy.scripting.internal.types;

import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptCastException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptFieldNotFoundException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptReadOnlyException;
import ch.veltavan.ivy.scripting.objects.Tuple;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.IIvyField;
import ch.veltavan.ivy.scripting.types.VisibilityLevel;
import ch.veltavan.ivy.scripting.types.impl.IvyField;

public class IvyTupleField extends IvyField implements IIvyField {

  public IvyTupleField(TupleClass ownerType, String name, IIvyClass<?> type, String helpText) {
    // Tuple fields are always shown at novice visibility and are never static.
    super(ownerType, name, type, VisibilityLevel.NOVICE, helpText);
  }

  @Override
  public Object get(Object target) throws IvyScriptException {
    try {
      // Any failure, including a target that is not a Tuple, is reported as a missing field with
      // the cause attached.
      Object result = ((Tuple) target).get(getName());
      return result;
    } catch (Exception ex) {
      throw new IvyScriptFieldNotFoundException(target, getName(), ex);
    }
  }

  @Override
  public void set(Object target, Object value) throws IvyScriptException {
    // A conversion failure from the field type passes through unchanged, an IllegalStateException
    // from the Tuple is reported as a read-only field, and anything else is reported as a missing
    // field.
    try {
      ((Tuple) target).set(getName(), getType().castInto(value));
    } catch (IvyScriptCastException ex) {
      throw ex;
    } catch (IllegalStateException ex) {
      throw new IvyScriptReadOnlyException(getName());
    } catch (Exception ex) {
      throw new IvyScriptFieldNotFoundException(target, getName(), ex);
    }
  }

  @Override
  public boolean isStatic() {
    return false;
  }

}
