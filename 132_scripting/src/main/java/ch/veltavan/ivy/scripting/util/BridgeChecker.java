/*
 * Decides whether a bridge method is matched by another method of the same name in a given list
 * whose parameter types can each be assigned to the bridge's. An example is a bridge
 * compareTo(Object) next to compareTo(String).
 */
package ch.veltavan.ivy.scripting.util;

import java.lang.reflect.Method;
import java.util.List;

public class BridgeChecker
{
  private BridgeChecker()
  {}

  public static boolean isRealBridge(Method method, List<Method> javaMethods)
  {
    if (!method.isBridge())
      return false;

    String methodName = method.getName();
    Class<?>[] parameterTypes = method.getParameterTypes();

    // The identity filter stops the bridge from matching its own parameter list.
    return javaMethods.stream()
            .filter(otherMethod -> otherMethod != method)
            .filter(otherMethod -> methodName.equals(otherMethod.getName()))
            .map(Method::getParameterTypes)
            .anyMatch(otherparameterTypes -> areTypesAssignableFrom(parameterTypes, otherparameterTypes));
  }

  /**
   * Compares position by position that each bridge parameter type is the same as, or a supertype
   * of, the other method's type. Arrays of different length never match, and two empty arrays do
   * match.
   */
  private static boolean areTypesAssignableFrom(Class<?>[] parameterTypes, Class<?>[] otherparameterTypes)
  {
    if (parameterTypes.length != otherparameterTypes.length)
      return false;

    for (int i = 0; i < parameterTypes.length; i++)
    {
      if (!parameterTypes[i].isAssignableFrom(otherparameterTypes[i]))
        return false;
    }
    return true;
  }
}
