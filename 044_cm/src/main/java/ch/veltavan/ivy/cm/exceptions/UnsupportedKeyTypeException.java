package ch.veltavan.ivy.cm.exceptions;

import ch.veltavan.ivy.persistence.PersistencyException;

/**
 * This exception is thrown if the given Content Management key type is not supported
 * by the Content Management System.
 * 
 */
@SuppressWarnings("serial")
public class UnsupportedKeyTypeException extends PersistencyException
{
  private Object fKey;

  /**
   * @param key - the key of the object with the unsupported type.
   */
  public UnsupportedKeyTypeException(Object key)
  {
    // This extends PersistencyException, not ContentManagementException, so handlers for content
    // management exceptions do not catch it. A null key prints as "null".
    super("Unsupported key type: " + key);
    this.fKey = key;
  }
  
  /**
   * @return the key with the unsupported type.
   */
  public Object getKey()
  {
    return fKey;
  }
}
