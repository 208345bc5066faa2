package ch.veltavan.ivy.scripting.types.classmembers;

import java.lang.reflect.Method;

/**
 * A filter for methods to reject them.
 * <p>
 * So you can implement an rejection filter {@link IIvyScriptRejectionFilter} for
 * methods and if a method was rejected, then it will be not found by the {@link IIvyJavaClass#getMethod(String,List, boolean)}.
 * </p> 
 * 
 */
public interface IIvyScriptRejectionFilter
{
  /**
   * @param javaMethod java method to check
   * @return <code>true</code> if the method is rejected
   */
  boolean isRejected(Method javaMethod);
}
