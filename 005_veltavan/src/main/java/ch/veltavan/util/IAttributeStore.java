package ch.veltavan.util;

import ch.veltavan.api.PublicAPI;

import java.util.Set;

/**
 * A typevariable implementation of Get/Set/Remove Attribute has been used.
 *
 * @param <T> the type of the attribute, like IProcessRequest or ... could be "Object" too.
 */
@PublicAPI
public interface IAttributeStore<T>
{
  /**
   * Adds an attribute to the additional properties of this element
   * @param name Name of the attribute
   * @param value attribute to add
   * @return the previous value associated with <tt>name</tt>, or <tt>null</tt>
   */
  @PublicAPI
  T setAttribute(String name, T value);
  
  /**
   * Gets an attribute from this element.
   * @param name name of the attribute
   * @return attribute or null if no attribute exists with this name
   */
  @PublicAPI
  T getAttribute (String name);
  
  /**
   * Removes an attribute from this element.
   * @param name name of the attribute
   * @return previous associated value with this name, or <tt>null</tt>
   * if there was no mapping for name
   */
  @PublicAPI
  T removeAttribute(String name);
  
  /**
   * Retrieves a Set of attribute-keys that are defined.
   * @return the property names of this element
   */
  @PublicAPI
  Set<String> getAttributeNames();
}
