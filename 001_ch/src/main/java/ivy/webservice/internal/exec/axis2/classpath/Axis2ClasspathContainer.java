/*
 * Builds a JDT classpath container whose library entries come from the classpath URLs that
 * EclipsePlatformUtils reports for the bundle holding this class. The entries are computed once in
 * the constructor through loadEntries, which turns each URL into an entry with toClasspathEntry
 * and drops the ones it rejects. Every later call to getClasspathEntries returns that same array.
 */
package ivy.webservice.internal.exec.axis2.classpath;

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

@SuppressWarnings("restriction")
public class Axis2ClasspathContainer implements IClasspathContainer
{
  static final IPath PATH = new Path("WS_CALL_AXIS2_CONTAINER");
  private final IClasspathEntry[] entries;

  public Axis2ClasspathContainer()
  {
    entries = loadEntries();
  }

  private static IClasspathEntry[] loadEntries()
  {
    List<IClasspathEntry> entries = new ArrayList<>();
    // If the bundle is not found or reading its classpath throws, getClasspathOfBundle yields an
    // empty array, so the container ends up with no entries instead of failing.
    for (URL cpEntryUrl : getClasspathOfBundle())
    {
      IClasspathEntry entry = toClasspathEntry(cpEntryUrl);
      if (entry != null)
      {
        entries.add(entry);
      }
    }
    // Entries keep the order of the bundle classpath, minus the rejected URLs.
    return entries.toArray(new IClasspathEntry[entries.size()]);
  }

  private static URL[] getClasspathOfBundle()
  {
    try
    {
      Bundle bundle = EclipsePlatformUtils.getBundle(Axis2ClasspathContainer.class);
      if (bundle != null)
      {
        return EclipsePlatformUtils.getClasspathWithoutDependent(bundle);
      }
    }
    catch (BundleException | IOException ex)
    {
      // fall back to an empty classpath
    }
    return new URL[0];
  }

  private static IClasspathEntry toClasspathEntry(URL cpEntryUrl)
  {
    // Only the path part of the URL is used to locate the file on disk.
    File file = new File(cpEntryUrl.getFile());

    // no folders
    if (file.isDirectory())
    {
      return null;
    }

    // no ivy Code
    if (file.getName().startsWith("ch.veltavan.ivy"))
    {
      return null;
    }

    IPath path = new Path(file.getAbsolutePath());
    IPath srcPath = null;

    // The library entry has no source attachment, since both the source path and the source root
    // are null.
    return JavaCore.newLibraryEntry(path, srcPath, null);
  }

  @Override
  public IClasspathEntry[] getClasspathEntries()
  {
    return entries;
  }

  @Override
  public String getDescription()
  {
    return Advisor.getAdvisor().getApplicationShortName()+" WS Call (Axis2)";
  }

  @Override
  public int getKind()
  {
    return IClasspathContainer.K_APPLICATION;
  }

  @Override
  public IPath getPath()
  {
    return PATH;
  }

}
