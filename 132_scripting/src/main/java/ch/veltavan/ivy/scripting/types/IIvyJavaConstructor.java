package ch.veltavan.ivy.scripting.types;

import java.lang.reflect.Constructor;

/**
 * Represents an java constructor which is wrapped in a Ivy constructor interface.
 */
public interface IIvyJavaConstructor extends IIvyConstructor
{
  /**
   * Gets the wrapped normal java constructor.
   */
  Constructor<?> getJavaConstructor();
}
