/*
 * Locates the source jar that lies beside a bundle's install location: the name is derived from
 * the bundle's file or directory name, and the file is returned only if it exists. getSourcePath
 * wraps that result as an Eclipse Path.
 */
package ch.veltavan.ivy.designer.java;

import ch.veltavan.eclipse.util.EclipsePlatformUtils;

import java.io.File;

import org.apache.commons.lang3.Strings;
import org.eclipse.core.runtime.Path;
import org.osgi.framework.Bundle;

public class BundleUtil
{
  public static Path getSourcePath(Bundle bundle)
  {
    File sourceFile = getSourceFile(bundle);
    return sourceFile != null ? new Path(sourceFile.getAbsolutePath()) : null;
  }

  public static File getSourceFile(Bundle bundle)
  {
    File bundleLocation = EclipsePlatformUtils.getBundleLocation(bundle);
    // For a directory org.foo_1.0 or a jar org.foo_1.0.jar, the derived name is
    // org.foo.source_1.0.jar, looked up in the same parent folder.
    String sourcePluginName = getSourceBundleName(bundleLocation);
    File sourcePluginJar = new File(bundleLocation.getParentFile(), sourcePluginName);
    if (sourcePluginJar.exists())
    {
      return sourcePluginJar;
    }
    return null;
  }

  private static String getSourceBundleName(File bundleLocation)
  {
    String sourceBundleName;
    if (bundleLocation.isDirectory())
    {
      // 1. bundle may be a directory
      sourceBundleName = bundleLocation.getName() + ".jar";
    }
    else
    {
      // 2. or a jar file
      sourceBundleName = bundleLocation.getName();
    }
    // replace first "_" with ".source_" to get the name of the source bundle
    return Strings.CS.replaceOnce(sourceBundleName, "_", ".source_");
  }
}
