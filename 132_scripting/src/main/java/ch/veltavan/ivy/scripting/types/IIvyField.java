package ch.veltavan.ivy.scripting.types;

import ch.veltavan.ivy.scripting.exceptions.IvyScriptException;

/**
 * Represents a field of an ivy script class
 */
public interface IIvyField extends IVariable, IStaticClassMember
{
  /**
   * Get the value of this field from the supplied object.
   * @param instance to the supplied value from
   * @return value
   * @throws IvyScriptException if there is an access exception do to wrong types used
   */
  Object get(Object instance) throws IvyScriptException;
  
  /**
   * Set the value of this field on the supplied object
   * @param instance to set the value on
   * @param value to set onto the object
   * @throws IvyScriptException if there is an access exception do to wrong types used
   */
  void set(Object instance, Object value) throws IvyScriptException;
}
