/*
 * Supplies a JDT classpath container whose entries are the jar files on this bundle's own OSGi
 * classpath. Entries are built once per instance, at construction, from EclipsePlatformUtils.
 * Directories and files named with the "ch.veltavan.ivy" prefix are left out. Outside OSGi, or on
 * a bundle or IO error, the container is empty. WsProcessClasspathInitializer creates one
 * container per project.
 */
package ch.veltavan.ivy.webservice.process.internal.classpath;

import ch.veltavan.eclipse.util.EclipsePlatformUtils;
import ch.veltavan.ivy.Advisor;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathContainer;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;

public class WsProcessClasspathContainer implements IClasspathContainer
{
  static final IPath PATH = new Path("WS_PROCESS_CONTAINER");

  /**
   * Field initializer, so each new container reads the bundle classpath again.
   */
  private final IClasspathEntry[] entries = loadEntries();

  private static IClasspathEntry[] loadEntries()
  {
    List<IClasspathEntry> entries = new ArrayList<>();
    for (URL cpEntryUrl : getClasspathOfBundle())
    {
      IClasspathEntry entry = toClasspathEntry(cpEntryUrl);
      if (entry != null)
      {
        entries.add(entry);
      }
    }
    // Keeps the bundle's classpath order and drops the skipped URLs.
    return entries.toArray(size -> new IClasspathEntry[size]);
  }

  private static URL[] getClasspathOfBundle()
  {
    try
    {
      Bundle bundle = EclipsePlatformUtils.getBundle(WsProcessClasspathContainer.class);
      if (bundle != null)
      {
        return EclipsePlatformUtils.getClasspathWithoutDependent(bundle);
      }
    }
    catch (BundleException | IOException ex)
    {
      // not on OSGI env? -> no classpath to mimic ..
    }
    // Reached when the bundle is null or an exception was swallowed, giving a container with no
    // entries.
    return new URL[0];
  }

  private static IClasspathEntry toClasspathEntry(URL cpEntryUrl)
  {
    // Uses only the URL's path part.
    File file = new File(cpEntryUrl.getFile());
    if (file.isDirectory())
    {
      return null; // single bundle development
    }
    if (file.getName().startsWith("ch.veltavan.ivy"))
    {
      return null;
    }
    IPath path = new Path(file.getAbsolutePath());
    IPath srcPath = null; // no own sources, all sources should live in
                          // separate bundles / libs
    return JavaCore.newLibraryEntry(path, srcPath, null);
  }

  @Override
  public IClasspathEntry[] getClasspathEntries()
  {
    // Returns the cached array itself, not a copy.
    return this.entries;
  }

  @Override
  public String getDescription()
  {
    return Advisor.instance().getProductName()+ " WS Process (CXF)";
  }

  @Override
  public int getKind()
  {
    // Marks the entries as application libraries rather than system or default libraries.
    return K_APPLICATION;
  }

  @Override
  public IPath getPath()
  {
    return PATH;
  }

}
