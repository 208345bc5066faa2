package ch.veltavan.ivy.datawrapper;

import ch.veltavan.ivy.components.ProcessKind;
import ch.veltavan.ivy.scripting.types.IIvyClass;

/**
 * Provides access to process-wide configuration information.
 * <p>
 * This is the central interface for all process associated information
 * which is contained within the process model such as current type.
 * </p>
 */
public interface IProcessInfo extends IElementInfo, IDataWrapperBase
{
  /**
   * Returns the individual return type.
   * @return IIvyClass the type (can NULL type)
   * @see #hasCustomTypeDefined()
   */
  IIvyClass<?> getType();
  
  /**
   * Returns true if this handle has a specific type set, rather then type inheritance.
   * @return true if this handle has a specific type set, false if this process uses type inheritance
   */
  boolean hasCustomTypeDefined();
  
  /**
   * Set the type if the specified type is a none nullable type.
   * Therefore validation is invoked.
   * The method will not always set the type immediatly.
   * 
   * @param i_value
   */
  void setType(String i_value);
  
  /**
   * Set the type if the specified type is a none nullable type.
   * In comparison to setType(String) this method performs no validation and will always
   * change the type.
   * 
   * @param i_value
   */
  void setType(IIvyClass<?> i_value);
  
  /**
   * Returns the process kind
   * 
   * @return kind
   */
  ProcessKind getKind();
}
