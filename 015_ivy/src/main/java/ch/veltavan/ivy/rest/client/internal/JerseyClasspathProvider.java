/*
 * Contributes the Jersey library bundle to projects and controls which of its packages project
 * code may use. The same one-element bundle list is returned for both the compile class path and
 * the class loader. For that bundle only, the access rules open the multipart packages and the
 * top-level server package, discourage internal and nested server packages, and forbid everything
 * else. The class path is narrowed to the bundle's Jersey jars whose path mentions server or
 * media-multipart. Any other bundle identifier gets empty lists.
 */
package ch.veltavan.ivy.rest.client.internal;

import ch.veltavan.ivy.java.IIvyProjectClassPathExtension;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.IAccessRule;
import org.eclipse.jdt.core.JavaCore;
import org.osgi.framework.Bundle;

public class JerseyClasspathProvider implements IIvyProjectClassPathExtension
{
  private static final String JERSEY_BUNDLE_ID = "ch.veltavan.lib.jersey";

  @Override
  public List<String> getCompileClassPathContributingBundles()
  {
    return Arrays.asList(JERSEY_BUNDLE_ID);
  }

  @Override
  public List<String> getClassLoaderContributingBundles()
  {
    // Delegates to the compile list, so class loading and compilation always see the same bundle.
    return getCompileClassPathContributingBundles();
  }

  @Override
  public List<IAccessRule> getCompileClassPathAccessRules(String bundleIdentifier)
  {
    if (JERSEY_BUNDLE_ID.equals(bundleIdentifier))
    {
      return Arrays.asList(
              JavaCore.newAccessRule(new Path("org/glassfish/jersey/media/multipart/*"), IAccessRule.K_ACCESSIBLE),
              JavaCore.newAccessRule(new Path("org/glassfish/jersey/media/multipart/file/*"), IAccessRule.K_ACCESSIBLE),
              JavaCore.newAccessRule(new Path("**/internal/*"), IAccessRule.K_DISCOURAGED),
              JavaCore.newAccessRule(new Path("org/glassfish/jersey/server/*"), IAccessRule.K_ACCESSIBLE),
              JavaCore.newAccessRule(new Path("org/glassfish/jersey/server/**/*"), IAccessRule.K_DISCOURAGED),
              JavaCore.newAccessRule(new Path("**/*"), IAccessRule.K_NON_ACCESSIBLE));
    }
    return Collections.emptyList();
  }

  @Override
  public List<String> getCompileClassPath(String bundleIdentifier)
  {
    if (JERSEY_BUNDLE_ID.equals(bundleIdentifier))
    {
      Bundle bundle = Platform.getBundle(JERSEY_BUNDLE_ID);
      // The search is non-recursive, so only jars directly inside /lib whose names match
      // jersey-*.jar are found.
      Enumeration<URL> entries = bundle.findEntries("/lib", "jersey-*.jar", false);
      List<String> result = new ArrayList<>();
      while (entries.hasMoreElements())
      {
        String entry = entries.nextElement().getFile();
        // String.matches must match the whole path, hence the surrounding ".*". For example,
        // /lib/jersey-server.jar is kept and /lib/jersey-client.jar is dropped.
        if (entry.matches(".*(server|media\\-multipart).*"))
        {
          result.add(entry);
        }
      }
      return result;
    }
    return Collections.emptyList();
  }

}
