package ch.veltavan.ivy.rule.engine.internal.extension.classpath;

import ch.veltavan.eclipse.util.EclipsePlatformUtils;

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

/**
 * Provides classpath entries for Rule Engine Libraries.
 */
public class RuleEngineClasspathContainer implements IClasspathContainer
{

  /** Classpath entry path. */
  private static final IPath PATH = new Path("RULE_ENGINE_CONTAINER");

  /** List of classpath libraries. */
  private final IClasspathEntry[] fClasspathEntries;

  /**
   * Default constructor.
   */
  public RuleEngineClasspathContainer()
  {
    // Entries are resolved once, at construction. Later changes to the libs bundle are not seen by
    // this instance.
    fClasspathEntries = loadClasspathEntries();
  }

  /**
   * Load classpath entries. Only library entries are created. For directories
   * entries are not created.
   *
   * @return list of classpath entries.
   */
  private static IClasspathEntry[] loadClasspathEntries()
  {
    List<IClasspathEntry> classpathEntries = new ArrayList<>();
    // If the bundle is absent or cannot be resolved, this iterates an empty array and the
    // container has no entries.
    for (URL classpathEntryUrl : getClasspathOfBundle())
    {
      IClasspathEntry classpathEntry = toClasspathEntry(classpathEntryUrl);
      if (classpathEntry != null)
      {
        classpathEntries.add(classpathEntry);
      }
    }
    // Directory entries were dropped, so the array can be shorter than the bundle classpath.
    return classpathEntries.toArray(new IClasspathEntry[classpathEntries.size()]);
  }

  /**
   * Resolve classpath of {@code ch.veltavan.ivy.rule.engine.libs} bundle.
   *
   * @return list of URLs of bundle libraries.
   */
  private static URL[] getClasspathOfBundle()
  {
    try
    {
      Bundle ruleEngineLibrariesBundle = EclipsePlatformUtils.getBundle("ch.veltavan.ivy.rule.engine.libs");
      if (ruleEngineLibrariesBundle != null)
      {
        return EclipsePlatformUtils.getClasspathWithoutDependent(ruleEngineLibrariesBundle);
      }
    }
    catch (BundleException | IOException e)
    {
      // ignore
    }
    // Reached when the bundle is absent or the lookup threw. Errors are swallowed, so an empty
    // container is the only sign of them.
    return new URL[0];
  }

  /**
   * Convert classpath entry URL to classpath entry.
   *
   * @param classpathEntryUrl
   *          entry URL.
   * @return resolved classpath entry. If URL points to directory then returns
   *         null.
   */
  private static IClasspathEntry toClasspathEntry(URL classpathEntryUrl)
  {
    // Only the path part of the URL is used. Directories are skipped because only library files
    // become entries.
    File libraryFile = new File(classpathEntryUrl.getFile());
    if (libraryFile.isDirectory())
    {
      return null;
    }
    IPath libraryPath = new Path(libraryFile.getAbsolutePath());
    // The entry gets no source attachment and no source root.
    return JavaCore.newLibraryEntry(libraryPath, null, null);
  }

  @Override
  public IClasspathEntry[] getClasspathEntries()
  {
    return fClasspathEntries;
  }

  @Override
  public String getDescription()
  {
    return "Rule Engine Libraries";
  }

  @Override
  public int getKind()
  {
    // Marks the entries as application libraries, not system libraries.
    return IClasspathContainer.K_APPLICATION;
  }

  @Override
  public IPath getPath()
  {
    return PATH;
  }
}
