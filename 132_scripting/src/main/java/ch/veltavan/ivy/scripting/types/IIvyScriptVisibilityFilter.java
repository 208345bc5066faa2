package ch.veltavan.ivy.scripting.types;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * A filter which may overwrite visibleness of Java Members
 */
public interface IIvyScriptVisibilityFilter
{
  /**
   * Overwrite the visibility level of a java method
   * @param method to look up visibility for
   * @return visibility level. May return null for unknown group member
   */  
  VisibilityLevel getMethodVisibility(Method method);

  /**
   * Overwrite the visibility level of a java constructor
   * @param constructor to look up visibility for
   * @return visibility level. May return null for unknown group member
   */
  VisibilityLevel getConstructorVisibility(Constructor<?> constructor);

  /**
   * Overwrite the visibility level of a java field
   * @param field to look up visibility for
   * @return visibility level. May return null for unknown group member
   */
  VisibilityLevel getFieldVisibility(Field field);
}
