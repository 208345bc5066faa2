/*
 * Makes the rule engine bundle visible to project compilation and class loading, and limits which
 * of its packages project code may use. The accessible packages come from a comma-separated
 * property in a properties resource next to this class, read through getProperty each time the
 * rules are asked for. Each listed package becomes an accessible path rule, and the exclude-all
 * rule is appended after them. Other bundles get no rules, and no extra compile classpath entries
 * are added.
 */
package ch.veltavan.ivy.rule.engine.internal.extension.classpath;

import ch.veltavan.ivy.java.IIvyProjectClassPathExtension;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IAccessRule;
import org.eclipse.jdt.core.JavaCore;

/**
 * Adds Rule Engine API classes to the project classpath.<br/>
 */
public class RuleEngineAPIClassPathExtension implements IIvyProjectClassPathExtension
{
  @Override
  public List<String> getCompileClassPathContributingBundles()
  {
    return Arrays.asList("ch.veltavan.ivy.rule.engine");
  }

  /**
   * Returns an empty list for any bundle other than the rule engine bundle, and also when the
   * property cannot be read.
   */
  @Override
  public List<IAccessRule> getCompileClassPathAccessRules(String bundleIdentifier)
  {
    if ("ch.veltavan.ivy.rule.engine".equals(bundleIdentifier))
    {
      List<IAccessRule> accessRules = new ArrayList<IAccessRule>();
      String accessRulesString = getProperty("compile.classpath.access.rules");
      if (accessRulesString != null)
      {
        // Dots are turned into slashes before splitting, so "a.b,c.d" gives the paths "a/b" and
        // "c/d". Parts are not trimmed, so any spaces in the property stay in the paths.
        List<String> accessiblePaths = Arrays.asList(accessRulesString.replace('.', '/').split(","));
        for (String path : accessiblePaths)
        {
          accessRules.add(JavaCore.newAccessRule(new Path(path), IAccessRule.K_ACCESSIBLE));
        }
        // Added last because JDT applies the first access rule that matches, so only paths not
        // listed above fall through to this rule.
        accessRules.add(EXCLUDE_ALL_OTHER_RULE);
        return accessRules;
      }
      else
      {
        return accessRules;
      }
    }
    return Collections.emptyList();
  }

  @Override
  public List<String> getCompileClassPath(String bundleIdentifier)
  {
    return Collections.emptyList();
  }

  @Override
  public List<String> getClassLoaderContributingBundles()
  {
    return Arrays.asList("ch.veltavan.ivy.rule.engine");
  }

  /**
   * Returns the property value from the {@link Properties} file.
   * @param key property key
   * @return property value. Null if the key does not exist or the file cannot be read.
   */
  private String getProperty(String key)
  {
    // A new Properties is loaded on every call, so nothing is cached between calls.
    Properties properties = new Properties();
    try
    {
      try (InputStream stream = getClass().getResourceAsStream("RuleEngineAPIClassPathExtension.properties"))
      {
        properties.load(stream);
      }
      return properties.getProperty(key);
    }
    catch (IOException ex)
    {
      // A read failure gives null, and the caller then returns an empty rule list.
      return null;
    }
  }
}
