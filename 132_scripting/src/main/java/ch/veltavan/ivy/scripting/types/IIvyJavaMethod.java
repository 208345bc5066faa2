package ch.veltavan.ivy.scripting.types;

import java.lang.reflect.Method;

/**
 * Represents an java method which is wrapped in a Ivy method interface.
 */
public interface IIvyJavaMethod extends IJavaInvokable
{
  /**
   * Gets the wrapped normal java method.
   */
  public Method getJavaMethod();
}
