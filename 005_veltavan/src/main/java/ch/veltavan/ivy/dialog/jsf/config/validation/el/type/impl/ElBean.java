/*
 * Derives the EL-visible properties and methods of a type from its indexed Java methods, following
 * JavaBeans naming. Bridge and synthetic methods are dropped first. properties() turns non-static
 * getters, is-methods and getClass into properties, flagging one deprecated if its getter or
 * matching setter is. methods() lists non-static methods not declared in or overriding Object, and
 * nothing at all for a class whose direct parent is CompositeObject. Property and return types are
 * resolved through TypeVariableResolver against the owning type.
 */
package ch.veltavan.ivy.dialog.jsf.config.validation.el.type.impl;

import ch.veltavan.ivy.dialog.jsf.config.validation.el.doc.Markdown;
import ch.veltavan.ivy.dialog.jsf.config.validation.el.type.ElType;
import ch.veltavan.ivy.java.config.index.JavaAnnotation;
import ch.veltavan.ivy.java.config.index.JavaClassInfo;
import ch.veltavan.ivy.java.config.index.JavaClassName;
import ch.veltavan.ivy.java.config.index.JavaMethod;
import ch.veltavan.ivy.scripting.objects.CompositeObject;

import java.beans.Introspector;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * Keeps only the type, so every call recomputes its result from the class index.
 */
public final class ElBean
{
  private static final String SET_PROPERTY_METHOD_PREFIX = "set";
  private static final String GET_PROPERTY_METHOD_PREFIX = "get";
  private static final String IS_PROPERTY_METHOD_PREFIX = "is";
  private final ElType type;

  public ElBean(ElType type)
  {
    this.type = type;
  }

  /**
   * The full method list is passed on so each getter can look up its setter; distinct drops
   * entries that ElProperty equality counts as duplicates.
   */
  public List<ElType.ElProperty> properties()
  {
    var methods = realPublicMethods();
    return methods.stream()
            .filter(this::isPropertyReadMethod)
            .map(readMethod -> toElProperty(readMethod, methods))
            .distinct()
            .toList();
  }

  public List<ElType.ElMethod> methods()
  {
    if (isDataClass())
    {
      return List.of();
    }
    return realPublicMethods().stream()
            .filter(Predicate.<JavaMethod>not(this::badMethod))
            .map(this::toElMethod)
            .toList();
  }

  private List<JavaMethod> realPublicMethods()
  {
    return type.javaClass()
            .methods().stream()
            .filter(ElBean::realPublicMethod)
            .toList();
  }

  private ElType.ElProperty toElProperty(JavaMethod readMethod, List<JavaMethod> methods)
  {
    // For example isActive gives active, getClass gives class, and getURL stays URL, since
    // Introspector.decapitalize leaves names that start with two capitals as they are.
    String propertyName = toPropertyName(readMethod);
    JavaClassInfo propertyType = readMethod.returnType();
    boolean deprecated = isDeprecated(readMethod);
    // A setter counts only if its name and its exact parameter type match; without one the
    // property keeps the getter's deprecation alone.
    JavaMethod writeMethod = findPropertyWriteMethod(propertyName, propertyType, methods);
    if (writeMethod != null)
    {
      deprecated = deprecated || isDeprecated(writeMethod);
    }
    ElType pType = new TypeVariableResolver(type, readMethod).resolve();
    return new ElType.ElProperty(type, propertyName, pType, deprecated, Markdown.EMPTY);
  }

  private static JavaMethod findPropertyWriteMethod(String propertyName, JavaClassInfo propertyType, List<JavaMethod> methods)
  {
    return methods.stream().filter(m -> isPropertyWriteMethod(propertyName, propertyType, m)).findAny().orElse(null);
  }

  /**
   * Returns null for a name no longer than the get prefix that does not start with is; callers
   * pass only methods already accepted as read methods, which are always longer.
   */
  private static String toPropertyName(JavaMethod method)
  {
    String name = method.name();
    if (name.startsWith(IS_PROPERTY_METHOD_PREFIX))
    {
      // is.. method
      return Introspector.decapitalize(name.substring(IS_PROPERTY_METHOD_PREFIX.length()));
    }
    // get.. method
    if (name.length() > GET_PROPERTY_METHOD_PREFIX.length())
    {
      return Introspector.decapitalize(name.substring(GET_PROPERTY_METHOD_PREFIX.length()));
    }
    return null;
  }

  /**
   * Static methods are rejected first, then Object methods other than getClass, so toString or
   * getters inherited from Object never become properties.
   */
  private boolean isPropertyReadMethod(JavaMethod method)
  {
    if (isStaticMethod(method))
    {
      return false;
    }
    if (isObjectMethod(method))
    {
      return isGetClassMethod(method);
    }
    if (isIsPropertyMethod(method) || isGetPropertyMethod(method))
    {
      return true;
    }
    return false;
  }

  private static boolean isGetClassMethod(JavaMethod method)
  {
    if ("getClass".equals(method.name()) && method.parameters().isEmpty())
    {
      // add Class<?> methods() special method
      return true;
    }
    return false;
  }

  private static boolean isIsPropertyMethod(JavaMethod method)
  {
    String name = method.name();
    JavaClassInfo returnType = method.returnType();
    // Needs no parameters, a boolean or Boolean return and a capital after the prefix: isValid
    // qualifies, island and an int-returning isCount do not.
    if (method.parameters().isEmpty() &&
        (returnType.is(JavaClassName.BOOLEAN) || returnType.is(JavaClassName.PRIMITIVE_BOOLEAN)) &&
        name.length() > IS_PROPERTY_METHOD_PREFIX.length() &&
        name.startsWith(IS_PROPERTY_METHOD_PREFIX) &&
        Character.isUpperCase(name.charAt(IS_PROPERTY_METHOD_PREFIX.length())))
    {
      return true;
    }
    return false;
  }

  private static boolean isGetPropertyMethod(JavaMethod method)
  {
    String name = method.name();
    // Unlike is-methods any non-void return type is accepted, so getCount returning int qualifies
    // but getter does not.
    if (method.parameters().isEmpty() &&
        !method.returnType().is(JavaClassName.PRIMITIVE_VOID) &&
        name.length() > GET_PROPERTY_METHOD_PREFIX.length() &&
        name.startsWith(GET_PROPERTY_METHOD_PREFIX) &&
        Character.isUpperCase(name.charAt(GET_PROPERTY_METHOD_PREFIX.length())))
    {
      return true;
    }
    return false;
  }

  /**
   * Setter shape only: one parameter, void return, capital after set; the name is not yet matched
   * to a property.
   */
  private static boolean isPropertyWriteMethod(JavaMethod m)
  {
    String name = m.name();
    if (m.parameters().size() == 1 &&
        m.returnType().is(JavaClassName.PRIMITIVE_VOID) &&
        name.length() > SET_PROPERTY_METHOD_PREFIX.length() &&
        name.startsWith(SET_PROPERTY_METHOD_PREFIX) &&
        Character.isUpperCase(name.charAt(SET_PROPERTY_METHOD_PREFIX.length())))
    {
      return true;
    }
    return false;
  }

  private static boolean isPropertyWriteMethod(String propertyName, JavaClassInfo propertyType, JavaMethod m)
  {
    // The parameter type must equal the getter's return type, so setCount(int) does not pair with
    // an Integer getCount.
    if (isPropertyWriteMethod(m) &&
        m.parameters().get(0).type().equals(propertyType) &&
        Objects.equals(propertyName, Introspector.decapitalize(m.name().substring(SET_PROPERTY_METHOD_PREFIX.length()))))
    {
      return true;
    }
    return false;
  }
  
  /**
   * Only the direct parent is checked, so a class that inherits from CompositeObject through an
   * intermediate class still lists its methods.
   */
  private boolean isDataClass()
  {
    JavaClassInfo parent = type.javaClass().parentType();
    if (parent != null && CompositeObject.class.getName().equals(parent.name()))
    {
      // do not print any method 'source ..' || '.firstName()' || '.dirty()' for Data class
      // only list attributes 'source' and 'firstName'
      return true;
    }
    return false;
  }

  private ElType.ElMethod toElMethod(JavaMethod method)
  {
    // Parameter names come from the index, and each parameter type is resolved through the
    // repository.
    List<ElType.ElParam> params = method.parameters().stream()
      .map(p -> new ElType.ElParam(p.name(), type.types().get(p.type())))
      .toList();
    boolean deprecated = isDeprecated(method);
    ElType returnType = new TypeVariableResolver(type, method).resolve();
    return new ElType.ElMethod(type, method.name(), returnType, params, method.isVarArgs(), deprecated, Markdown.EMPTY);
  }

  private static boolean isDeprecated(JavaMethod method)
  {
    return method.annotations().annotation(JavaAnnotation.DEPRECATED).isPresent();
  }

  private boolean badMethod(JavaMethod method)
  {
    if (isStaticMethod(method) || isObjectMethod(method))
    {
      return true;
    }
    return false;
  }

  private static boolean isStaticMethod(JavaMethod method)
  {
    return method.isStatic();
  }

  /**
   * Counts a method as an Object method when Object declares it or when it has the same name,
   * return type and parameters as one of Object's methods.
   */
  private boolean isObjectMethod(JavaMethod method)
  {
    if (!method.declaringClass().className().equals(JavaClassName.OBJECT) && !isOverridingObjectMethod(method))
    {
      return false;
    }
    return true;
  }

  private boolean isOverridingObjectMethod(JavaMethod method)
  {
    // Object's method list is fetched again on every call.
    List<JavaMethod> objectMethods = type.types().object().javaClass().methods();
    return objectMethods.stream().anyMatch(m -> isOverriding(m, method));
  }

  /**
   * Return types must be equal, so an override with a narrower return type is not recognised here.
   */
  private static boolean isOverriding(JavaMethod base, JavaMethod override)
  {
    if (base.name().equals(override.name()) &&
            base.returnType().equals(override.returnType()) &&
            base.parameters().equals(override.parameters()))
    {
      return true;
    }
    return false;
  }

  private static boolean realPublicMethod(JavaMethod method)
  {
    // Bridge and synthetic methods are dropped so that only methods written in the class are
    // listed.
    if (method.isBridge() || method.isSynthetic())
    {
      return false;
    }
    return true;
  }
  
}
