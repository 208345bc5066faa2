package ch.veltavan.ivy.designer.java.container;

import ch.veltavan.ivy.java.IIvyProjectClassPathExtension;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IAccessRule;
import org.eclipse.jdt.core.JavaCore;

/**
 * The class path extension provide all logical entries
 *
 */
public class IvyProjectClassPathExtension implements IIvyProjectClassPathExtension
{

  // accessible rule with the ignore-if-better flag (256)
  private static final IAccessRule INCLUDE_ALL_OTHER_RULE = JavaCore.newAccessRule(new Path("**/*"), 256);
  /**
   * Loaded from IvyClasspathContainer.properties on first use and then kept. If the resource is
   * missing, every call throws again, since this stays null.
   */
  private Properties properties;

  /**
   * Contributes no bundles to the class loader.
   */
  @Override
  public List<String> getClassLoaderContributingBundles()
  {
    return Collections.emptyList();
  }

  /**
   * @param bundleIdentifier
   * @return a List of String containing all the classpath entries specified in
   *         IvyClasspathContainer.properties for the given bundle or <b>null</b>
   *         if we have no entry for the bundle.
   */
  @Override
  public List<String> getCompileClassPath(String bundleIdentifier)
  {
    readConfiguration();
    // Example: "classpath.b=lib/x.jar,." yields ["lib/x.jar", "."]; parts are not trimmed here.
    String classpath = properties.getProperty("classpath." + bundleIdentifier);
    if (classpath == null)
    {
      return null;
    }
    return Arrays.asList(classpath.split(","));
  }

  /**
   * @param bundleIdentifier
   * @return the list of accessrules for the passed bundle or an empty List if
   *         there are no entries for the given bundle, never <b>null</b>.
   */
  @Override
  public List<IAccessRule> getCompileClassPathAccessRules(String bundleIdentifier)
  {
    readConfiguration();
    String packages = properties.getProperty("packages." + bundleIdentifier);
    if (packages == null)
    {
      return Collections.emptyList();
    }

    //No package means no access to the contained classes
    List<IAccessRule> accessRules = new ArrayList<>();
    // Key present but blank: only the exclude-all rule is added, so nothing in the bundle is
    // accessible.
    if (StringUtils.isBlank(packages))
    {
      accessRules.add(EXCLUDE_ALL_OTHER_RULE);
    }
    else
    {
      int accessRule = IAccessRule.K_ACCESSIBLE;
      // A leading "-" switches the whole list to discouraged, not just the first package.
      if (Strings.CS.startsWith(packages, "-"))
      {
        packages = Strings.CS.removeStart(packages, "-");
        accessRule = IAccessRule.K_DISCOURAGED;
      }
      for (String pack : packages.split(","))
      {
        // Example: "a.b, c.d" gives accessible patterns "a/b" and "c/d", then the exclude-all
        // rule. "-a.b" gives "a/b" discouraged, then the include-all rule. The catch-all must come
        // last because JDT applies the first matching rule.
        accessRules.add(JavaCore.newAccessRule(new Path(pack.trim().replace('.', '/')), accessRule));
      }
      if (accessRules.size() > 0)
      {
        if (accessRule == IAccessRule.K_ACCESSIBLE)
        {
          // "allow these packages only": all other packages
          // are excluded in the context of this plugin
          accessRules.add(EXCLUDE_ALL_OTHER_RULE);
        }
        else
        {
          // the listed packages are discouraged, all other
          // packages stay accessible in the context of this plugin
          accessRules.add(INCLUDE_ALL_OTHER_RULE);
        }
      }
    }
    return accessRules;
  }

  /**
   * Specifies the plugins that have source entries, but no explicit specified entries.
   * @see getCompileClassPath
   * @return a List of String containing all the bundles specified in
   *         IvyClasspathContainer.properties that can be searched for src
   *         folders as jar entries or never <b>null</b>.
   */
  @Override
  public List<String> getCompileClassPathContributingBundles()
  {
    readConfiguration();
    // Example: "bundles=a, b" yields ["a", " b"]; callers trim each name.
    String bundles = properties.getProperty("bundles");
    if (bundles != null)
    {
      return Arrays.asList(bundles.split(","));
    }
    return Collections.emptyList();
  }

  private void readConfiguration()
  {
    try
    {
      // Not synchronized; concurrent first calls may each load the file.
      if (properties != null)
      {
        return;
      }
      try (InputStream is = IvyClasspathContainer.class.getClassLoader().getResourceAsStream("ch/veltavan/ivy/designer/java/container/IvyClasspathContainer.properties"))
      {
        if (is == null)
        {
          throw new RuntimeException("Could not load IvyClasspathContainer configuration");
        }
        properties = new Properties();
        properties.load(is);
      }
    }
    catch (IOException ex)
    {
      throw new RuntimeException("Could not load IvyClasspathContainer configuration", ex);
    }
  }

}
