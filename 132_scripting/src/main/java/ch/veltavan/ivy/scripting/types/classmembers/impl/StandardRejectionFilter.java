/*
 * Rejects methods whose name and parameter list match java.lang.Object's wait, notify and
 * notifyAll, while overloads with other parameter types pass.
 */
package ch.veltavan.ivy.scripting.types.classmembers.impl;

import ch.veltavan.ivy.scripting.types.classmembers.IIvyScriptRejectionFilter;

import java.lang.reflect.Method;

public class StandardRejectionFilter implements IIvyScriptRejectionFilter
{
  /**
   * Shared instance; the filter keeps no state.
   */
  public final static StandardRejectionFilter DEFAULT = new StandardRejectionFilter();

  @Override
  public boolean isRejected(Method method)
  {
    String name = method.getName();
    Class<?>[] paramTypes = method.getParameterTypes();

    boolean rejected = false;
    // Switching on arity first means wait(String) is not rejected; arities above two leave
    // rejected false.
    switch (paramTypes.length)
    {
      case 0:
        rejected = "wait".equals(name) ||
                   "notify".equals(name) ||
                   "notifyAll".equals(name);
        break;
      case 1:
        rejected = "wait".equals(name) &&
                   paramTypes[0] == long.class;
        break;
      case 2:
        rejected = "wait".equals(name) &&
                   paramTypes[0] == long.class &&
                   paramTypes[1] == int.class;
        break;
    }
    return rejected;
  }
}
