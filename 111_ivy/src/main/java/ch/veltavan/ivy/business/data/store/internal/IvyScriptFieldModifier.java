/*
 * Reads or writes a property of an object by a field path by running a generated IvyScript
 * statement against it. Each call builds a new script context and declares the object, plus the
 * new value when writing, as Object-typed variables. It then executes "object.<field>;" to read or
 * "object.<field> = value;" to write. Any failure is wrapped in an IllegalArgumentException.
 */
package ch.veltavan.ivy.business.data.store.internal;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.ivy.scripting.language.IIvyScriptContext;
import ch.veltavan.ivy.scripting.language.IIvyScriptEngine;
import ch.veltavan.ivy.scripting.language.IvyScriptContextFactory;

/**
 * Allows to modify objects using a field path and access value.
 */
@SuppressWarnings(
{"raw","unchecked"})
class IvyScriptFieldModifier
{
  // Variable names shared by the declarations and the generated script text, so both always match.
  private interface Variable
  {
    String VALUE = "value";
    String OBJECT = "object";
  }

  static <T> void setFieldValue(T object, String field, Object value)
  {
    try
    {
      IIvyScriptEngine ivyScriptEngine = DiCore.getGlobalInjector().getInstance(IIvyScriptEngine.class);
      IIvyScriptContext context = IvyScriptContextFactory.createIvyScriptContext();
      context.declareVariable(Variable.OBJECT, ivyScriptEngine.getClassRepository().getObjectClass());
      context.setObject(Variable.OBJECT, object);
      context.declareVariable(Variable.VALUE, ivyScriptEngine.getClassRepository().getObjectClass());
      context.setObject(Variable.VALUE, value);
      // The field text is put into the script unchanged, so a dotted path such as "address.city"
      // reaches nested properties.
      ivyScriptEngine.execute(Variable.OBJECT + "." + field + " = " + Variable.VALUE + ";", context);
    }
    catch (Exception ex)
    {
      throw new IllegalArgumentException("Could not set field '" + field + "', maybe it does not exist or has an incompatible type.", ex);
    }
  }

  static <T> Object getFieldValue(T object, String field)
  {
    try
    {
      IIvyScriptEngine ivyScriptEngine = DiCore.getGlobalInjector().getInstance(IIvyScriptEngine.class);
      IIvyScriptContext context = IvyScriptContextFactory.createIvyScriptContext();
      context.declareVariable(Variable.OBJECT, ivyScriptEngine.getClassRepository().getObjectClass());
      context.setObject(Variable.OBJECT, object);
      // The value of the script's expression is returned as the field value.
      return ivyScriptEngine.execute(Variable.OBJECT + "." + field + ";", context);
    }
    catch (Exception ex)
    {
      throw new IllegalArgumentException(ex);
    }
  }
}
