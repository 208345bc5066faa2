package ch.veltavan.ivy.scripting.types.classmembers;

import java.lang.reflect.Method;

/**
 * Represents a method which can be called from java. 
 * @see IIvyMethod  
 * 
 */
public interface IIvyJavaMethod extends IJavaInvokable
{
  
  /**
   * @return the internal java method instance <code>java.lang.reflect.Method</code>
   */
  public Method getJavaMethod();

}
