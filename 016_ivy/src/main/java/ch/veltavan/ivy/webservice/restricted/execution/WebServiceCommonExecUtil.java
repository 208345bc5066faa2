package ch.veltavan.ivy.webservice.restricted.execution;

import ch.veltavan.util.Pair;

import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;

/**
 *  Utility class, that contains common methods, that may be used by Axis1 and Axis2 common exec utils classes
 *
 */
public class WebServiceCommonExecUtil
{

  /**
   * Detects the type of the first encountered field 
   * represented by a pair of getter/setter methods 
   */
  public static Class<?>[] detectFirstFieldTypeByMethods(Method[] methods)
  {
    Pair<String, Class<?>[]> fieldDetectionResult= detectFirstFieldMethods(methods);
    return fieldDetectionResult.getRight();
  }

  /**
   * Detects the first encountered field represented by a pair of getter/setter methods 
   */
  private static Pair<String, Class<?>[]> detectFirstFieldMethods(Method[] methods)
  {
    // The first name to have both a get and a set in array order wins, so getA, getB, setB, setA
    // yields B.
    List<String> getterFieldCandidates = new LinkedList<>();
    List<String> setterFieldCandidates = new LinkedList<>();

    for (Method examinedMethod : methods)
    {
      String methodName = examinedMethod.getName();
      // A bare "get" or "set" names no field; matching is by case-sensitive prefix only, with
      // parameter counts unchecked.
      if (methodName == null || methodName.length() <= 3)
      {
        continue;
      }
      if (methodName.startsWith("set"))
      {
        String fieldCandidate = methodName.substring(3);
        if (getterFieldCandidates.contains(fieldCandidate))
        {
          // When the setter completes the pair, its whole parameter list is returned, and it may
          // hold any number of types.
          Class<?>[] parameterTypes= examinedMethod.getParameterTypes();
          return new Pair<String, Class<?>[]>(fieldCandidate, parameterTypes);
        }
        else
        {
          setterFieldCandidates.add(fieldCandidate);
        }
      }
      else if (methodName.startsWith("get"))
      {
        String fieldCandidate = methodName.substring(3);
        if (setterFieldCandidates.contains(fieldCandidate))
        {
          // When the getter completes the pair, its return type is returned as a one-element
          // array.
          return new Pair<String, Class<?>[]>(fieldCandidate,  new Class<?>[]{examinedMethod.getReturnType()}    );
        }
        else
        {
          getterFieldCandidates.add(fieldCandidate);
        }
      }
    }
    // With no pair, this returns a null name and an empty type array, never a null array.
    return new Pair<String, Class<?>[]>(null, new Class<?>[0]);
  }
}
