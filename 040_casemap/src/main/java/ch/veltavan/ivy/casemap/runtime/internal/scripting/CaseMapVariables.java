/*
 * Collects the variables a case-map script may use. Every class annotated with BusinessCaseData in
 * the given Java configurations becomes a CaseMapVariable. Results for each configuration are
 * cached by class loader in a static cache that all instances share. getVariables merges them into
 * one unmodifiable set.
 */
package ch.veltavan.ivy.casemap.runtime.internal.scripting;

import ch.veltavan.api.API;
import ch.veltavan.ivy.business.data.store.context.BusinessCaseData;
import ch.veltavan.ivy.java.IJavaConfiguration;
import ch.veltavan.ivy.java.restricted.AnnotatedTypes;
import ch.veltavan.ivy.java.restricted.ClassLoaderCache;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class CaseMapVariables
{
  /**
   * Static, so the scan for a class loader is computed once and reused by every instance.
   */
  private static final ClassLoaderCache cache = new ClassLoaderCache();
  private final List<IJavaConfiguration> javaConfigs;
  
  public CaseMapVariables(IJavaConfiguration... javaConfigs)
  {
    this(Arrays.asList(javaConfigs));
  }

  public CaseMapVariables(List<IJavaConfiguration> javaConfigs)
  {
    API.checkParameterNotNull(javaConfigs, "javaConfigs");
    this.javaConfigs = javaConfigs;
  }

  public Set<CaseMapVariable> getVariables()
  {
    Set<CaseMapVariable> variables = new HashSet<>();
    for (IJavaConfiguration javaConfig : javaConfigs)
    {
      // Configurations sharing a class loader reuse one computed set, and the HashSet merge drops
      // equal variables found in several configurations.
      Set<CaseMapVariable> vars = cache.getOrCompute(javaConfig.getClassLoader(), () -> getVariablesOf(javaConfig));
      variables.addAll(vars);
    }
    return Collections.unmodifiableSet(variables);
  }

  private static Set<CaseMapVariable> getVariablesOf(IJavaConfiguration javaConfig)
  {
    Set<CaseMapVariable> variables = new HashSet<>();
    for (Class<?> bean : new AnnotatedTypes(javaConfig).getAnnotatedWith(BusinessCaseData.class))
    {
      String name = getVariableName(bean);
      variables.add(new CaseMapVariable(name, bean));
    }
    return variables;
  }

  private static String getVariableName(Class<?> bean)
  {
    BusinessCaseData annotation = bean.getAnnotation(BusinessCaseData.class);
    String name = annotation.value();
    // A blank annotation value falls back to the uncapitalized simple class name, e.g. class
    // OrderData becomes variable orderData.
    if (StringUtils.isBlank(name))
    {
      name = StringUtils.uncapitalize(bean.getSimpleName());
    }
    return name;
  }

}
