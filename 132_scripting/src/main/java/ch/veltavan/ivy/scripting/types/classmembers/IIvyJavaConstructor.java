package ch.veltavan.ivy.scripting.types.classmembers;

import java.lang.reflect.Constructor;

/**
 * Represents a constructor which can be called from java.
 * @see IIvyConstructor IIvyConstructor to see different implementations for
 *  simulated constructor from ivy script. 
 */
public interface IIvyJavaConstructor extends IIvyConstructor
{
  /**
   * @return the internal java constructor instance <code>java.lang.reflect.Constructor</code>
   */
  public Constructor<?> getJavaConstructor();
}
