/*
 * Recognises classes that behave like Axis2 ADB enumeration beans, and finds which of their
 * constants a given instance equals, so that such a value can be written by constant name. A class
 * qualifies only when three things hold. It can see the ADBBean interface through its own class
 * loader and is assignable to it. It declares no no-argument constructor. It has at least one
 * public static field whose type is exactly the class itself.
 */
package ch.veltavan.ivy.scripting.serialization;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class AxisSerializationHelper {
  
  private static final String AXIS_BEAN_INTERFACE = "org.apache.axis2.databinding.ADBBean";
  
  public static boolean isEnumBeanClass(Class<?> javaClass) {    
    if (!implementsAxisBeanInterface(javaClass)) {
      return false;
    }
    if (hasPublicDefaultConstructor(javaClass)) {
      return false;
    }
    List<Field> publicStaticFields = getPublicStaticFieldsOfType(javaClass);
    return !publicStaticFields.isEmpty();
  }

  private static boolean implementsAxisBeanInterface(Class<?> javaClass) {
    Class<?> axisBeanInterface = getAxisBeanInterface(javaClass.getClassLoader());
    if (axisBeanInterface == null) {
      return false;
    }
    return axisBeanInterface.isAssignableFrom(javaClass);
  }

  private static Class<?> getAxisBeanInterface(ClassLoader classLoader) {
    try {
      // Loads the interface without initializing it. Returning null when it is absent makes
      // classes from loaders without Axis2 simply fail the check.
      return Class.forName(AXIS_BEAN_INTERFACE, false, classLoader);
    }
    catch (ClassNotFoundException ex) {
      return null;
    }
  }

  private static boolean hasPublicDefaultConstructor(Class<?> javaClass) {
    try {
      // Any declared no-argument constructor counts, whatever its visibility.
      Constructor<?> constructor = javaClass.getDeclaredConstructor();
      if (constructor != null) {
        return true;
      }
      return false;
    }
    catch (SecurityException | NoSuchMethodException e) {
      return false;
    }
  }
  
  private static List<Field> getPublicStaticFieldsOfType(Class<?> javaClass) {
    List<Field> publicStaticTypes = new ArrayList<>();    
    for (Field declaredField : javaClass.getDeclaredFields()) {
    int modifiers = declaredField.getModifiers();
    // Only an exact type match counts, so a constant declared with a supertype or subtype of the
    // class is not collected.
    boolean sameType = declaredField.getType().equals(javaClass);
    if (Modifier.isStatic(modifiers) && Modifier.isPublic(modifiers) && sameType) {
      publicStaticTypes.add(declaredField);
    }
  }
    return publicStaticTypes;
  }
  
  public static Field getMatchingPublicStaticField(Object javaObject) {
    List<Field> publicStaticTypes = getPublicStaticFieldsOfType(javaObject.getClass());
    for (Field staticType : publicStaticTypes) {
      // The fields are static, so get ignores its argument and yields the constant itself. The
      // first constant equal to the object wins, and null means none matched.
      if (javaObject.equals(getFieldValue(staticType, javaObject))) {
        return staticType;
      }
    }
    return null;
  }
  
  private static Object getFieldValue(Field field, Object javaObject) {
    try {
      return field.get(javaObject);
    }
    catch (IllegalArgumentException | IllegalAccessException e) {
      return null;
    }
  }

}
