package ch.veltavan.ivy.scripting.types;

import ch.veltavan.ivy.scripting.types.impl.VisibilityManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Visibility level groups.
 * group content on basic, advanced or expert. Group all the stuff together.
 */
public enum VisibilityLevel
{
  /**
   * If a member does not have an assigned visibility it's not available
   */
  NOT_AVAILABLE,
  /**
   * All the stuff which is hidden for the user
   */
  HIDDEN,
  /**
   * all methods, functions and fields which are often used by experts
   */
  EXPERT,
  /**
   * all methods, functions and fields which are often used by advanced users
   */
  ADVANCED,
  /**
   * all methods, functions and fields which are often used by basic users
   */
  NOVICE;

  /**
   * getGuiVisibilityLevels hands out this array itself, so writing into the result changes it for
   * every later caller. Its order runs opposite to the declaration order, and code that compares
   * ordinals depends on that declaration order.
   */
  private static VisibilityLevel[] GUI_SELECTABLE_LEVELS = new VisibilityLevel[] {NOVICE, ADVANCED, EXPERT};
  
  /**
   * Gets the visibility of the stuff on this constructor
   * @param ivyClass to lookup constructor from
   * @param argumentTypes
   * @return visibility with may be null for unmatching group 
   */
  public static VisibilityLevel forConstructor(IIvyClass<?> ivyClass, List<IIvyClass<?>> argumentTypes)
  {
    // Each of these helpers asks VisibilityManager.getInstance() at call time, so replacing the
    // manager affects every later call. Each passes the manager's result through unchanged,
    // including null for an unmatched group.
    return VisibilityManager.getInstance().getVisibilityOfConstructor(ivyClass, argumentTypes);
  }
  
  /**
   * Gets the visibility of the specified Java constructor {@link Constructor}
   * @param javaConstructor to get visibility of
   * @return visibility with may be null for unmatching group 
   */
  public static VisibilityLevel forConstructor(Constructor<?> javaConstructor)
  {
    return VisibilityManager.getInstance().getVisibilityOfConstructor(javaConstructor);
  }
  
  /**
   * Gets the field visibility
   * @param ivyClass on
   * @param fieldName
   * @return visibility with may be null for unmatching group
   */
  public static VisibilityLevel forField(IIvyClass<?> ivyClass, String fieldName)
  {
    return VisibilityManager.getInstance().getVisibilityOfField(ivyClass, fieldName);
  }
  
  /**
   * Gets the visibility of the specified field
   * @param javaField
   * @return visibility with may be null for unmatching group 
   */
  public static VisibilityLevel forField(Field javaField)
  {
    return VisibilityManager.getInstance().getVisibilityOfField(javaField);    
  }
  
  /**
   * Gets the function visibility.
   * @param functionName of function
   * @param argumentTypes of the function call
   * @return visibility with may be null for unmatching group
   */
  public static VisibilityLevel forFunction(String functionName, List<IIvyClass<?>> argumentTypes)
  {
    return VisibilityManager.getInstance().getVisibilityOfFunction(functionName, argumentTypes);
  }
  
  /**
   * Gets the visibility of the method
   * @param declaringClass on
   * @param methodName
   * @param argumentTypes
   * @return visibility with may be null for unmatching group
   */
  public static VisibilityLevel forMethod(IIvyClass<?> declaringClass, String methodName, List<IIvyClass<?>> argumentTypes)
  {
    return VisibilityManager.getInstance().getVisibilityOfMethod(declaringClass, methodName, argumentTypes);
  }
  
  /**
   * Gets the visibility of the specified java object {@link Method}
   * @param javaMethod to get visibility of
   * @return visibility with may be null for unmatching group 
   */
  public static VisibilityLevel forMethod(Method javaMethod)
  {
    return VisibilityManager.getInstance().getVisibilityOfMethod(javaMethod);
  }

  /**
   * Gets the default visibility 
   * @return non null default
   */
  public static VisibilityLevel defaultValue()
  {
    // Unlike the other helpers, this is documented as never returning null, so the manager must
    // always supply a default.
    return VisibilityManager.getInstance().getDefaultGuiVisibility();
  }
  
  /**
   * Gets levels, which are selectable per default in the GUI 
   * @return levels ordered from the most restricted level up.
   */
  public static VisibilityLevel[] getGuiVisibilityLevels()
  {
    return GUI_SELECTABLE_LEVELS;
  }
}
