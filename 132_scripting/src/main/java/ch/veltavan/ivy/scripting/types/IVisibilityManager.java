package ch.veltavan.ivy.scripting.types;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Determines the visibility level for Java method, fields, constructors or ivy functions.
 * The visibility manager can be implemented in another engine to allow custom specific rules here.
 */
public interface IVisibilityManager
{
  /**
   * Gets the visibility of a constructor
   * @param ivyClass to lookup constructor from
   * @param argumentTypes
   * @return visibility with may be null for unmatching group 
   */
  VisibilityLevel getVisibilityOfConstructor(IIvyClass<?> ivyClass, List<IIvyClass<?>> argumentTypes);

  /**
   * Gets the visibility of the specified Java constructor {@link Constructor}
   * @param javaConstructor to get visibility of
   * @return visibility with may be null for unmatching group 
   */
  VisibilityLevel getVisibilityOfConstructor(Constructor<?> javaConstructor);

  /**
   * Gets the visibility of the method
   * @param ivyClass on
   * @param methodName
   * @param argumentTypes
   * @return visibility with may be null for unmatching group
   */
  VisibilityLevel getVisibilityOfMethod(IIvyClass<?> ivyClass, String methodName, List<IIvyClass<?>> argumentTypes);

  /**
   * Gets the visibility of the specified java object {@link Method}
   * @param javaMethod to get visibility of
   * @return visibility with may be null for unmatching group 
   */
  VisibilityLevel getVisibilityOfMethod(Method javaMethod);

  /**
   * Gets the field visibility
   * @param ivyClass on
   * @param fieldName
   * @return visibility with may be null for unmatching group
   */
  VisibilityLevel getVisibilityOfField(IIvyClass<?> ivyClass, String fieldName);

  /**
   * Gets the visibility of the specified field
   * @param javaField
   * @return visibility with may be null for unmatching group 
   */
  VisibilityLevel getVisibilityOfField(Field javaField);

  /**
   * Gets the function visibility.
   * @param fullyQualifiedName of function
   * @param argumentTypes of the function call
   * @return visibility with may be null for unmatching group
   */
  VisibilityLevel getVisibilityOfFunction(String fullyQualifiedName, List<IIvyClass<?>> argumentTypes);
}
