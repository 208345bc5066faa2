/*
 * Answers whether a scripting type, searched through its nested fields, contains a field of a
 * given type or a collection of a given element type. Each query builds a helper that holds a
 * predicate and a cache for that query only. shouldShow descends into composite and Java class
 * types through their fields, applies the predicate to every other type and stops at the first
 * match. A type whose class cannot be loaded counts as no match.
 */
package ch.veltavan.ivy.designer.webeditor.helpers;

import ch.veltavan.ivy.scripting.types.impl.CompositeObjectClass;
import ch.veltavan.ivy.scripting.types.impl.JavaListClass;
import ch.veltavan.ivy.scripting.types.IIvyClass;
import ch.veltavan.ivy.scripting.types.classmembers.IIvyField;
import ch.veltavan.ivy.scripting.types.impl.JavaClass;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public final class IvyClassHelper {

  /**
   * Sentinel for containsCollectionOfType meaning that a collection of any element type matches.
   */
  public static final Class<?> ANY_CLASS = IvyClassHelper.class;

  private Map<String, Boolean> fCheckedClasses = new HashMap<>();
  
  private Predicate<IIvyClass<?>> fCondition;

  private IvyClassHelper(Predicate<IIvyClass<?>> validator) {
    fCondition = validator;
  }

  public static boolean containsCollectionOfType(IIvyClass<?> target, Class<?> memberClass) {
    
    if (target == null) {
      return false;
    }
    
    IvyClassHelper checker;
    if (ANY_CLASS.equals(memberClass)) {
      checker = new IvyClassHelper(field -> Iterable.class.isAssignableFrom(field.getJavaClass()));
    } else {
      checker = new IvyClassHelper(field -> {
        if (Iterable.class.isAssignableFrom(field.getJavaClass())){

          // An Iterable type is assumed to be a JavaListClass here; its element class must equal
          // memberClass exactly, so subclasses do not match.
          JavaListClass<?, ?> collectionType  = (JavaListClass<?, ?>)field;
          IIvyClass<?> fieldClass = collectionType.getMemberClass();
          return fieldClass.getJavaClass().equals(memberClass);
        }
        return false;
      });
    }
    
    try {
      return checker.shouldShow(target);
    } catch (NoClassDefFoundError e) {
      return false;
    }
  }

  public static boolean containsType(IIvyClass<?> target, Class<?> memberClass) {
    
    if (target == null) {
      return false;
    }
    
    IvyClassHelper checker = new IvyClassHelper(field -> field.getJavaClass().equals(memberClass));
    try {
      return checker.shouldShow(target);
    } catch (NoClassDefFoundError e) {
      return false;
    }
  }

  private boolean shouldShow(IIvyClass<?> field) {

    // The key combines the Java class with the data class field type name, so two types that share
    // a Java class but differ in that name are checked separately.
    String checkedClassKey = String.format("%s:%s", field.getJavaClass(), field.getDataClassFieldTypeName());
    
    if (fCheckedClasses.containsKey(checkedClassKey)) {
      return fCheckedClasses.get(checkedClassKey);
    }

    // mark as visited before descending, so recursive types terminate
    boolean shouldShow = false;
    fCheckedClasses.put(checkedClassKey, shouldShow);

    Class<?> fieldType   = ((Object)field).getClass();

    // The class comparison is exact: subclasses of CompositeObjectClass or JavaClass are tested
    // with the predicate instead of being descended into.
    if (CompositeObjectClass.class.equals(fieldType) || JavaClass.class.equals(fieldType)) {

      shouldShow = shouldShowMemberOf(field.getFields());
    }
    else {

      shouldShow = fCondition.test(field);
    }
    
    fCheckedClasses.put(checkedClassKey, shouldShow);
    
    return shouldShow;
  }
  
  private boolean shouldShowMemberOf(List<IIvyField> fields) {
    
    for (IIvyField field : fields) {
      if (shouldShow(field.getType())) {
        return true;
      }
    }
    return false;
  }
}
