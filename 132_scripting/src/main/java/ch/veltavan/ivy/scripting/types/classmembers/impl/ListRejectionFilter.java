/*
 * Method filter for list types. It rejects a fixed set of List method signatures and otherwise
 * defers to StandardRejectionFilter. In IvyMethodBuilder, a method this filter rejects is not
 * wrapped as a Java method.
 */
package ch.veltavan.ivy.scripting.types.classmembers.impl;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;

public class ListRejectionFilter extends StandardRejectionFilter
{
  /**
   * Parameter arrays are compared against erased reflection types. For example, List.add(E)
   * reflects as add(Object).
   */
  private final static Class<?>[] OBJECT_PARAMETER = { Object.class };
  private final static Class<?>[] INT_OBJECT_PARAMETERS = { int.class, Object.class };
  private final static Class<?>[] COLLECTION_PARAMETER = { Collection.class };
  private final static Class<?>[] INT_COLLECTION_PARAMETERS = { int.class, Collection.class };
  private static final Class<?>[] INT_PARAMETER = { int.class };

  
  @Override
  public boolean isRejected(Method method)
  {
    // Checked before the standard rules, so these signatures are rejected whatever the base filter
    // would decide.
    if (isSpecialHandledMethod(method))
    {
      return true;
    }
    return super.isRejected(method);
  }

  /**
   * Matches exact parameter arrays. toArray and of are rejected for every signature, and clone
   * only without arguments. add(Object) and add(int, Object) are rejected, while an add with any
   * other parameters reaches the base filter.
   */
  private static boolean isSpecialHandledMethod(Method method)
  {
    Class<?>[] parameterTypes = method.getParameterTypes();
    switch (method.getName())
    {
      case "toArray":
      case "of":
        return true;
      case "clone":
        return parameterTypes.length == 0;
      case "add":
        return Arrays.equals(parameterTypes, OBJECT_PARAMETER) || Arrays.equals(parameterTypes, INT_OBJECT_PARAMETERS);
      case "addAll":
        return Arrays.equals(parameterTypes, COLLECTION_PARAMETER) || Arrays.equals(parameterTypes, INT_COLLECTION_PARAMETERS);
      case "removeAll":
      case "retainAll":
        return Arrays.equals(parameterTypes, COLLECTION_PARAMETER);
      case "remove":
        return Arrays.equals(parameterTypes, INT_PARAMETER) || Arrays.equals(parameterTypes, OBJECT_PARAMETER);
      case "get":
        return Arrays.equals(parameterTypes, INT_PARAMETER);
      case "set":
        return Arrays.equals(parameterTypes, INT_OBJECT_PARAMETERS);
      default:
        return false;
    }
  }
}
