/*
 * Gathers, once per instance, the metadata for the jars and class folders that every project's
 * container receives. It goes through each registered classpath extension and each bundle that
 * extension names and that is installed. For each bundle it uses the extension's configured
 * entries, or the bundle's default classpath, resolved to local file URLs. Each existing file gets
 * the extension's access rules for that bundle and a source path. Only own bundles also get the
 * public API Javadoc location.
 */
package ch.veltavan.ivy.designer.java.container;

import ch.veltavan.eclipse.util.EclipsePlatformUtils;
import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.designer.java.BundleUtil;
import ch.veltavan.ivy.extension.IIvyExtensionPointManager;
import ch.veltavan.ivy.java.IIvyProjectClassPathExtension;
import ch.veltavan.log.Logger;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.core.internal.runtime.DevClassPathHelper;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.IAccessRule;
import org.eclipse.jdt.core.IClasspathAttribute;
import org.eclipse.jdt.core.JavaCore;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;

public class IvyClasspathMetaInfo
{
  private static final Logger LOGGER = Logger.getPackageLogger(IvyClasspathMetaInfo.class);
  /**
   * Stays null until the first successful build, then holds the shared result.
   */
  private IvyClassPathEntryMetaInfo[] entries;

  IvyClassPathEntryMetaInfo[] getClassPathEntryMetaInfos() throws Exception
  {
    // Synchronizing makes concurrent first calls build only once. If the build throws, entries
    // stays null and the next call tries again.
    synchronized (this)
    {
      if (entries == null)
      {
        entries = buildClassPathEntryMetaInfos();
      }
      return entries;
    }
  }

  /**
   * Builds the meta information of those jar files that stand in the classpath of any ivy application.
   * The meta information contains source-path (if available) and JavaDoc-location.
   */
  private IvyClassPathEntryMetaInfo[] buildClassPathEntryMetaInfos() throws Exception
  {
    // This single attribute instance is shared by all own-bundle entries.
    IClasspathAttribute javadocPath = JavaCore.newClasspathAttribute(IClasspathAttribute.JAVADOC_LOCATION_ATTRIBUTE_NAME, Advisor.instance().publicApiUrl());

    List<IvyClassPathEntryMetaInfo> metaEntries = new ArrayList<IvyClassPathEntryMetaInfo>();

    var extensions = IIvyExtensionPointManager.instance().getExtensions(IIvyProjectClassPathExtension.class);
    for (IIvyProjectClassPathExtension extension : extensions)
    {
      List<String> bundleNames = extension.getCompileClassPathContributingBundles();
      for (String bundleName : bundleNames)
      {
        // Names are trimmed because an extension may return them with spaces, as from a list like
        // a, b split on commas.
        bundleName = bundleName.trim();
        Bundle bundle = Platform.getBundle(bundleName);
        if (bundle == null)
        {
          continue;
        }

        List<IAccessRule> bundleAccessRules = extension.getCompileClassPathAccessRules(bundleName);

        List<String> bundleConfiguredClasspath = extension.getCompileClassPath(bundleName);
        // A null or empty configured list falls back to the bundle's default classpath.
        URL[] classPathEntries = getBundleClasspath(bundle, bundleConfiguredClasspath);
        for (int i = 0; i < classPathEntries.length; i++)
        {
          URL entry = classPathEntries[i];
          // Only URLs that map to an existing local file produce an entry. The others are logged
          // and skipped.
          File file = new File(entry.getFile());
          if (file.exists())
          {
            String sourceFolderPath = getSourcePath(file, bundle);
            // Only own bundles get the public API Javadoc; bundles under ch.veltavan.lib are
            // excluded.
            IClasspathAttribute javadoc = isIvyBundle(bundle) ? javadocPath : null;
            metaEntries.add(new IvyClassPathEntryMetaInfo(
              javadoc,
              sourceFolderPath,
              entry,
              bundleAccessRules.toArray(new IAccessRule[] {})));
          }
          else
          {
            LOGGER.warn("Could not find file {0} to add to the ivy classpath container, skipped", file);
          }
        }
      }
    }
    return metaEntries.toArray(new IvyClassPathEntryMetaInfo[] {});
  }

  private static boolean isIvyBundle(Bundle bundle)
  {
    String name = bundle.getSymbolicName();
    // Example: ch.veltavan.ivy.core returns true, ch.veltavan.lib.x returns false.
    if (name.startsWith("ch.veltavan") && !name.startsWith("ch.veltavan.lib"))
    {
      return true;
    }
    return false;
  }

  /**
   * Names that resolve to null are dropped, so the result can be shorter than the list.
   */
  public static URL[] getBundleClasspath(Bundle bundle, List<String> entries) throws BundleException, IOException
  {
    if (entries == null || entries.size() == 0)
    {
      return EclipsePlatformUtils.getClasspathWithoutDependent(bundle);
    }

    List<URL> classpathEntries = new ArrayList<>();
    for (String entryName : entries)
    {
      final var url = toBundleUrl(bundle, entryName);
      if (url != null)
      {
        classpathEntries.add(url);
      }
    }
    return classpathEntries.toArray(new URL[classpathEntries.size()]);
  }

  private static URL toBundleUrl(Bundle bundle, String entryName) throws IOException
  {
    // The name . stands for the bundle's own classes. Every other name is extracted to a local
    // file.
    if (".".equals(entryName.trim()))
    { //not possible to access "." via bundle url
      return getClassesEntry(bundle);
    }
    else
    {
      return EclipsePlatformUtils.extractBundleEntryToLocalUrl(bundle, entryName.trim());
    }
  }

  private static URL getClassesEntry(Bundle bundle) throws IOException
  {
    // Without dev classpath entries, the bundle location itself becomes the classes URL. Otherwise
    // the first non-jar dev entry that exists in the bundle is used, and null is returned if none
    // exists.
    String[] devEntries = DevClassPathHelper.getDevClassPath(bundle.getSymbolicName());
    if (ArrayUtils.isEmpty(devEntries))
    {
      return new URL("file", null, EclipsePlatformUtils.getBundleLocation(bundle).getCanonicalPath());
    }
    for (String devEntry : devEntries)
    {
      if (devEntry.endsWith(".jar"))
      {
        continue;
      }
      URL url = bundle.getEntry(devEntry);
      if (url != null)
      {
        return FileLocator.toFileURL(url);
      }
    }
    return null;
  }

  private static String getSourcePath(File file, Bundle bundle)
  {
    // A class folder uses the src folder in the bundle location when it exists. Otherwise the
    // bundle's source file is used, or null if it has none.
    if(file.isDirectory())
    {
      File bundleLocation = EclipsePlatformUtils.getBundleLocation(bundle);
      File srcFolder = new File(bundleLocation,"src");
      if(srcFolder.exists())
      {
        return srcFolder.getAbsolutePath();
      }
    }
    File sourceFile = BundleUtil.getSourceFile(bundle);
    return sourceFile != null? sourceFile.getAbsolutePath() : null;
  }
}
