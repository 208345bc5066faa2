/*
 * Maps the JSF scope annotation on a managed bean class to a scope name. The built-in scopes are
 * checked in list order, then `CustomScoped`; a class with none of them defaults to "request".
 */
package ch.veltavan.ivy.dialog.configuration.jsf.internal;

import java.lang.annotation.Annotation;
import java.util.Arrays;
import java.util.List;

import javax.faces.bean.ApplicationScoped;
import javax.faces.bean.CustomScoped;
import javax.faces.bean.NoneScoped;
import javax.faces.bean.RequestScoped;
import javax.faces.bean.SessionScoped;
import javax.faces.bean.ViewScoped;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

/**
 * Resolves possible scope annotations to the scope name
 */
class ManagedBeanScopeResolver
{
  /**
   * The order gives precedence: if a class carries several scope annotations, the first one in
   * this list wins.
   */
  private static final List<Class<? extends Annotation>> JSF_SCOPES =
          Arrays.asList(NoneScoped.class, RequestScoped.class, ViewScoped.class, SessionScoped.class, ApplicationScoped.class);

  static String resolveScope(Class<?> mBeanClass)
  {
    for (var jsfScope : JSF_SCOPES)
    {
      var scope = mBeanClass.getAnnotation(jsfScope);
      if (scope != null)
      {
        return shortScopeName(jsfScope);
      }
    }

    var customScope = mBeanClass.getAnnotation(CustomScoped.class);
    if (customScope != null)
    {
      // The custom scope's value is returned unchanged, not shortened like the built-in names.
      return customScope.value();
    }

    return shortScopeName(RequestScoped.class);
  }

  private static String shortScopeName(Class<? extends Annotation> scopeAnnotation)
  {
    // Strips the "Scoped" suffix case-sensitively and lowercases the rest. For example,
    // `SessionScoped` gives "Session", then "session", and `NoneScoped` gives "none".
    var scopeName = Strings.CS.removeEnd(scopeAnnotation.getSimpleName(), "Scoped");
    return StringUtils.lowerCase(scopeName);
  }
}
