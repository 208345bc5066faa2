/*
 * Backs a script field with a reflective Java field, reading and writing it on a target object and
 * reporting reflection failures as scripting exceptions.
 */
package ch.veltavan.ivy.scripting.internal.types;

import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptCastException;
import ch.veltavan.ivy.scripting.exceptions.invocation.IvyScriptFieldNotFoundException;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.VisibilityLevel;
import ch.veltavan.ivy.scripting.types.impl.IvyField;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class IvyJavaField extends IvyField {

  private final Field field;

  public IvyJavaField(IIvyClass<?> ownerType, Field field, IIvyClass<?> type, VisibilityLevel visibilityLevel) {
    super(ownerType, field.getName(), type, visibilityLevel, null);
    this.field = field;
  }

  public Field getJavaField() {
    return field;
  }

  @Override
  public Object get(Object target) throws IvyScriptFieldNotFoundException {
    try {
      // For a static field Field.get ignores the target; any failure, such as a target of the
      // wrong class, is reported as a missing field without a cause.
      Object result = field.get(target);
      return result;
    } catch (Exception ex) {
      throw new IvyScriptFieldNotFoundException(target, getName());
    }
  }

  @Override
  public void set(Object target, Object value) throws IvyScriptCastException, IvyScriptFieldNotFoundException {
    try {
      // The value is first converted by the field's script type; a failed conversion is rethrown
      // unchanged, while reflection failures are wrapped with their cause.
      field.set(target, getType().castInto(value));
    } catch (IvyScriptCastException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new IvyScriptFieldNotFoundException(target, getName(), ex);
    }
  }

  @Override
  public boolean isStatic() {
    return Modifier.isStatic(field.getModifiers());
  }

}
