/*
 * Answers whether a scripting API element is marked @Deprecated by mapping it to its underlying
 * Java reflection object and looking for the annotation there. The Object overload dispatches on
 * runtime type to the typed overloads. Members other than classes count as deprecated when either
 * the member itself or its declaring class carries the annotation. Anything that has no Java
 * counterpart is reported as not deprecated.
 */
package ch.veltavan.ivy.scripting.language.check;

import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyConstructor;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyJavaConstructor;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyJavaMethod;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyMethod;
import ch.veltavan.ivy.scripting.types.classmembers.IVariable;
import ch.veltavan.ivy.scripting.types.classmembers.impl.BeanPropertyField;
import ch.veltavan.ivy.scripting.types.classmembers.impl.IvyJavaField;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public interface DeprecationChecker
{
  /**
   * A API object is deprecated, if is a
   * <ul>
   * <li>{@link IIvyMethod} and the java method is deprecated</li>
   * <li>{@link IIvyClass} and the java class is deprecated</li>
   * <li>{@link IVariable} and the object is deprecated</li>
   * </ul>
   */
  static boolean isDeprecated(Object apiObject)
  {
    // Each check is an instanceof test, so a null argument, or any type not listed, falls through
    // to false.
    if (apiObject instanceof IIvyMethod)
    {
      IIvyMethod method = (IIvyMethod)apiObject;
      return isDeprecated(method);
    }
    if (apiObject instanceof IIvyClass<?>)
    {
      IIvyClass<?> ivyClass = (IIvyClass<?>)apiObject;
      return isDeprecated(ivyClass);
    }
    else if (apiObject instanceof IVariable)
    {
      IVariable variable = (IVariable)apiObject;
      return isDeprecated(variable);
    }
    return false;
  }

  static boolean isDeprecated(IIvyClass<?> ivyClass)
  {
    // An Ivy class with no Java class behind it cannot carry the annotation, so it is reported as
    // not deprecated.
    var javaClass = ivyClass.getJavaClass();
    if (javaClass == null)
    {
      return false;
    }
    return isDeprecated(javaClass);
  }

  static boolean isDeprecated(IIvyMethod method)
  {
    // The call below binds to the private Method overload, which also checks the declaring class.
    if (method instanceof IIvyJavaMethod)
    {
      var jMethod = (IIvyJavaMethod)method;
      var javaMethod = jMethod.getJavaMethod();
      return isDeprecated(javaMethod);
    }
    return false;
  }

  static boolean isDeprecated(IIvyConstructor constructor)
  {
    if (constructor instanceof IIvyJavaConstructor)
    {
      var jConstr = (IIvyJavaConstructor)constructor;
      var javaConstr = jConstr.getJavaConstructor();
      // A deprecated class makes all of its constructors deprecated, even when the constructor
      // itself has no annotation.
      if (isDirectDeprecated(javaConstr) || isDeprecated(javaConstr.getDeclaringClass()))
      {
        return true;
      }
    }
    return false;
  }

  static boolean isDeprecated(IVariable field)
  {
    if (field instanceof IvyJavaField)
    {
      var jField = (IvyJavaField)field;
      var javaField = jField.getJavaField();
      // Plain Java fields follow the same rule as constructors: either the field or its declaring
      // class must be annotated.
      if (isDirectDeprecated(javaField) || isDeprecated(javaField.getDeclaringClass()))
      {
        return true;
      }
    }
    else if (field instanceof BeanPropertyField)
    {
      var beanField = (BeanPropertyField)field;
      // A bean property counts as deprecated as soon as its getter or its setter does.
      if (isDeprecated(beanField.getGetMethod()) || isDeprecated(beanField.getSetMethod()))
      {
        return true;
      }
    }
    return false;
  }

  static boolean isDeprecated(Class<?> javaClass)
  {
    // getDeclaredAnnotation looks only at this class's own annotations. Enclosing classes and
    // superclasses are never consulted.
    if (javaClass.getDeclaredAnnotation(Deprecated.class) != null)
    {
      return true;
    }
    return false;
  }

  private static boolean isDeprecated(Method method)
  {
    // For example, a method without the annotation in a class marked @Deprecated returns true
    // here.
    if (isDirectDeprecated(method) || isDeprecated(method.getDeclaringClass()))
    {
      return true;
    }
    return false;
  }

  private static boolean isDirectDeprecated(AccessibleObject object)
  {
    // Like the Class overload, this sees only the annotation placed directly on the constructor,
    // method or field.
    if (object.getDeclaredAnnotation(Deprecated.class) != null)
    {
      return true;
    }
    return false;
  }
}
