package ch.veltavan.ivy.designer.java.launch;

import ch.veltavan.ivy.java.restricted.JarCache;
import ch.veltavan.ivy.persistence.ivyarchive.IvyArchiveUtils;
import ch.veltavan.log.Logger;

import java.io.IOException;
import java.util.Objects;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.launching.IRuntimeClasspathEntry;
import org.eclipse.jdt.launching.JavaRuntime;

/**
 * Redirects runtime classpath entries of an archive project, as reported by IvyArchiveUtils, to
 * copies provided by JarCache. For any other project, resolve leaves entries unchanged. For an
 * archive project it swaps archives inside the project, and the project's own reference, for
 * cached archives. It keeps the original entry when caching fails.
 */
class IarLibResolver
{
  private static final Logger LOGGER = Logger.getLogger(IarLibResolver.class);
  private final IJavaProject project;
  private final boolean isIAR;

  IarLibResolver(IJavaProject jp)
  {
    this.project = jp;
    // Checked once per resolver, so the resolver reflects the project's state at construction.
    this.isIAR = IvyArchiveUtils.isIvyArchiveProject(jp.getProject());
  }

  IRuntimeClasspathEntry resolve(IRuntimeClasspathEntry entry)
  {
    if (!isIAR)
    {
      return entry;
    }
    // Both checks run in turn on the current entry. A replaced or kept archive entry never has the
    // PROJECT type, so at most one replacement applies.
    if (isProjectBinary(entry))
    {
      entry = provideJarCached(entry);
    }
    if (isProjectSource(entry))
    {
      entry = provideOutputCached(entry);
    }
    return entry;
  }

  private boolean isProjectSource(IRuntimeClasspathEntry entry)
  {
    if (IRuntimeClasspathEntry.PROJECT != entry.getType())
    {
      return false;
    }
    return isProjectRelative(entry.getPath());
  }

  private boolean isProjectBinary(IRuntimeClasspathEntry entry)
  {
    if (IRuntimeClasspathEntry.ARCHIVE != entry.getType())
    {
      return false;
    }
    return isProjectRelative(entry.getPath());
  }

  private boolean isProjectRelative(IPath path)
  {
    if (path == null)
    {
      return false;
    }
    // The first segment must equal the project name. For example, /myProj/lib/a.jar matches
    // project myProj, while a null path or another project's path does not.
    return Objects.equals(path.segment(0), project.getProject().getName());
  }

  private IRuntimeClasspathEntry provideJarCached(IRuntimeClasspathEntry unresolved)
  {
    try
    {
      return getCached(unresolved.getPath());
    }
    catch (IOException ex)
    {
      LOGGER.warn("Failed to provide IAR library from JarCache, "
              + "keeping unresolved entry " + unresolved);
      return unresolved;
    }
  }

  private IRuntimeClasspathEntry provideOutputCached(IRuntimeClasspathEntry entry)
  {
    try
    {
      // The project entry is replaced by an archive made from the project's output folder, not its
      // sources.
      return getCached(this.project.getOutputLocation());
    }
    catch (JavaModelException | IOException ex)
    {
      LOGGER.warn("Failed to provide IAR output from JarCache, "
              + "keeping unresolved entry " + entry);
      return entry;
    }
  }

  private IRuntimeClasspathEntry getCached(IPath path) throws IOException
  {
    IPath cachedLib = JarCache.getInstance().cache(this.project.getProject(), path);
    return JavaRuntime.newArchiveRuntimeClasspathEntry(cachedLib);
  }

}
