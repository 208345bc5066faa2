package ch.veltavan.ivy.scripting.types.impl;

import ch.veltavan.api.PublicAPI;
import ch.veltavan.ivy.scripting.types.IIvyScriptVisibilityFilter;
import ch.veltavan.ivy.scripting.types.VisibilityLevel;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Default implementation of the {@link IIvyScriptVisibilityFilter}. Hides all deprecated methods and fields, does
 * <b>not</b> hide the static fields.
 * 
 */
public class StandardVisibilityFilter implements IIvyScriptVisibilityFilter {
  /** Default implementation of the StandardVisibilityFilter */
  public static final StandardVisibilityFilter DEFAULT = new StandardVisibilityFilter();

  /** True if static fields will be hidden */
  private boolean fHideStaticMembers;
  /** True if the methods and fields annotated with <code>@Deprecated</code> will be hidden */
  private boolean fHideDeprecatedMembers;

  /**
   * Default constructor producing a StandardVisibilityFilter which does <b>not</b> hide static members and which hides
   * deprecated members.
   */
  public StandardVisibilityFilter() {
    // The flags are set only here and never change afterwards, so the shared DEFAULT instance
    // behaves the same for every caller.
    this(false, true);
  }

  /**
   * @param hideStaticMembers True if static fields should be hidden
   * @param hideDeprecatedMembers True if the methods and fields annotated with <code>@Deprecated</code> should be
   *          hidden
   */
  public StandardVisibilityFilter(boolean hideStaticMembers, boolean hideDeprecatedMembers) {
    fHideStaticMembers = hideStaticMembers;
    fHideDeprecatedMembers = hideDeprecatedMembers;
  }

  @Override
  public VisibilityLevel getMethodVisibility(Method method) {
    // Rejection is checked before hiding, so a member matched by both hooks gets NOT_AVAILABLE,
    // not HIDDEN. Constructors have no reject hook and can at most be hidden.
    if (alwaysReject(method)) {
      return VisibilityLevel.NOT_AVAILABLE;
    }

    if (alwaysHide(method)) {
      return VisibilityLevel.HIDDEN;
    }

    // Inside a class annotated with @PublicAPI, only the member's own annotation decides. A member
    // without it is hidden, even if it is public.
    if (isPublicAPIClass(method.getDeclaringClass())) {
      return getPublicAPIVisibility(method.getAnnotation(PublicAPI.class));
    }

    // Classes without @PublicAPI keep the level computed by VisibilityLevel. Deprecation was
    // already handled above.
    return VisibilityLevel.forMethod(method);
  }

  @Override
  public VisibilityLevel getConstructorVisibility(Constructor<?> constructor) {
    if (alwaysHide(constructor)) {
      return VisibilityLevel.HIDDEN;
    }

    if (isPublicAPIClass(constructor.getDeclaringClass())) {
      return getPublicAPIVisibility(constructor.getAnnotation(PublicAPI.class));
    }

    return VisibilityLevel.forConstructor(constructor);
  }

  private VisibilityLevel getPublicAPIVisibility(PublicAPI publicAPIAnnotation) {
    if (publicAPIAnnotation == null) {
      return VisibilityLevel.HIDDEN;
    }

    switch (publicAPIAnnotation.value()) {
      case HIDDEN:
        return VisibilityLevel.HIDDEN;
      case EXPERT:
        return VisibilityLevel.EXPERT;
      case ADVANCED:
        return VisibilityLevel.ADVANCED;
      case NOVICE:
        return VisibilityLevel.NOVICE;
    }
    // This is reached only when the annotation value matches none of the four cases above. Such
    // members stay hidden.
    return VisibilityLevel.HIDDEN;
  }

  private boolean isPublicAPIClass(Class<?> clazz) {
    return clazz.isAnnotationPresent(PublicAPI.class);
  }

  @Override
  public VisibilityLevel getFieldVisibility(Field field) {
    if (alwaysReject(field)) {
      return VisibilityLevel.NOT_AVAILABLE;
    }

    if (alwaysHide(field)) {
      return VisibilityLevel.HIDDEN;
    }

    if (isPublicAPIClass(field.getDeclaringClass())) {
      return getPublicAPIVisibility(field.getAnnotation(PublicAPI.class));
    }
    return VisibilityLevel.forField(field);
  }

  /**
   * @param method the signature of the method which should be checked
   * @return true if the given method should not be available for the scripting <em>at all</em>
   */
  protected boolean alwaysReject(Method method) {
    // This is a subclass hook. By default nothing is rejected.
    return false;
  }

  /**
   * @param field the signature of the field which should be checked
   * @return true if the given field should not be available for the scripting <em>at all</em>
   */
  protected boolean alwaysReject(Field field) {
    return false;
  }

  /**
   * @param method the signature of the method which should be checked
   * @return true if the given method should be hidden from the scripting
   */
  protected boolean alwaysHide(Method method) {
    if (fHideDeprecatedMembers) {
      if (method.getAnnotation(Deprecated.class) != null) {
        return true;
      }
    }
    return false;
  }

  /**
   * @param field the signature of the field which should be checked
   * @return true if the given field should be hidden from the scripting
   */
  protected boolean alwaysHide(Field field) {
    if (fHideDeprecatedMembers) {
      if (field.getAnnotation(Deprecated.class) != null) {
        return true;
      }
    }
    // The static flag is consulted only for fields. Static methods stay visible even when
    // fHideStaticMembers is true.
    if (fHideStaticMembers) {
      if (Modifier.isStatic(field.getModifiers())) {
        return true;
      }
    }
    return false;
  }

  /**
   * @param constructor the signature of the constructor which should be checked
   * @return true if the given constructor should be hidden from the scripting
   */
  protected boolean alwaysHide(Constructor<?> constructor) {
    if (fHideDeprecatedMembers) {
      if (constructor.getAnnotation(Deprecated.class) != null) {
        return true;
      }
    }
    return false;
  }

}
