/*
 * Singleton that mirrors project libraries into a cache directory and also caches the jars named
 * in each cached jar's manifest Class-Path. `initDesigner` or `initServer` must run before the
 * first `getInstance`; until then `getInstance` returns null. The mode also decides where the
 * cache lives. Each new instance deletes and recreates that directory, so cached files live only
 * as long as the instance.
 */
package ch.veltavan.ivy.java.restricted;

import ch.veltavan.di.restricted.DiCore;
import ch.veltavan.io.PathUtils;
import ch.veltavan.ivy.config.IFileAccess;
import ch.veltavan.ivy.java.IvyJavaPlugin;
import ch.veltavan.log.Logger;

import jakarta.inject.Singleton;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

@Singleton
public final class JarCache
{
  private enum Implementation
  {
    DESIGNER,
    ENGINE,
    NONE;
  }

  static final ch.veltavan.log.Logger LOGGER = Logger.getLogger(JarCache.class);
  /**
   * Read by `initCachePath` when the instance is built, so a mode set later does not move an
   * existing cache.
   */
  private static Implementation implementation = Implementation.NONE;

  /**
   * Field initializers run before the constructor body, so `cachePath` is already set when
   * `createAndCleanDirectory` runs.
   */
  private final IPath cachePath = initCachePath();

  JarCache() throws IOException
  {
    createAndCleanDirectory();
  }

  private static IPath initCachePath()
  {
    if (implementation == Implementation.DESIGNER)
    {
      return IvyJavaPlugin.getDefault().getStateLocation().append("jar-cache");
    }
    // Every mode other than DESIGNER uses the "jar-cache" folder under the work directory.
    var cacheDir = IFileAccess.instance().work().resolve("jar-cache");
    return org.eclipse.core.runtime.Path.fromOSString(cacheDir.toAbsolutePath().toString());
  }

  private void createAndCleanDirectory() throws IOException
  {
    Path path = cachePath.toFile().toPath();
    PathUtils.delete(path);
    Files.createDirectories(path);
  }

  public static void initDesigner()
  {
    implementation = Implementation.DESIGNER;
  }

  public static void initServer()
  {
    implementation = Implementation.ENGINE;
  }

  public static JarCache getInstance()
  {
    if (isAvailable())
    {
      return DiCore.getGlobalInjector().getInstance(JarCache.class);
    }
    return null;
  }

  public static boolean isAvailable()
  {
    if (implementation != Implementation.NONE)
    {
      return true;
    }
    return false;
  }

  /**
   * Caches and sync jars
   *
   * @param project the project
   * @param libraryPath the library path to cache
   * @return the path of the cached path
   * @throws IOException copy of file to cache has failed.
   */
  public IPath cache(IProject project, IPath libraryPath) throws IOException
  {
    // A fresh visited set for each top-level call.
    Set<IPath> cachedJars = new HashSet<>();
    return cacheInternal(project, libraryPath, cachedJars);
  }

  private IPath cacheInternal(IProject project, IPath libraryPath, Set<IPath> cachedJars) throws IOException
  {
    for (var cacher : FileCache.CREATORS)
    {
      var cached = cacher.sync(project, libraryPath, this::createCacheFile);
      if (cached != null)
      {
        // cache also the manifest CP dependencies
        cachedJars.add(libraryPath);
        // Manifest entries are resolved against the library's own folder, not the cache folder,
        // and are then cached like any other library.
        List<IPath> jarsInJar = readJarsReferencedInManifestClassPath(cached, libraryPath.removeLastSegments(1));
        for (IPath cpEntry : jarsInJar)
        {
          if (!cachedJars.contains(cpEntry)) // avoid infinite loops when cps depend on each-other ..
          {
            cacheInternal(project, cpEntry, cachedJars);
          }
        }
        // Only the top-level cached path is returned; the referenced jars are just placed in the
        // cache beside it.
        return new org.eclipse.core.runtime.Path(cached.getPath());
      }
    }
    LOGGER.debug("Could not cache library ''{0}'' because it does not exists or has wrong file extension. IFile must be refreshed!", libraryPath);
    // When no strategy matches, the uncached path is returned unchanged.
    return libraryPath;
  }

  public IPath getCachedPath(IPath libraryPath)
  {
    // The parent path is kept below the cache, so equally named jars from different folders get
    // separate files, e.g. "/p/lib/a.jar" gives "<cache>/p/lib/a.jar", and a relative Class-Path
    // entry of a cached jar, e.g. "sub/b.jar" or "../b.jar", names the cached copy of that jar.
    IPath parentPath = libraryPath.removeLastSegments(1).makeAbsolute();
    String resourceName = libraryPath.lastSegment();
    // Class folders get a ".jar" name, matching `BinDirectoryCache`, e.g. "/p/bin" maps to
    // "<cache>/p/bin.jar".
    if (!resourceName.contains("."))
    {
      resourceName += "." + FileCache.JAR_EXTENSION;
    }
    return this.cachePath.append(parentPath).append(resourceName);
  }

  private File createCacheFile(IPath uncachedPath)
  {
    IPath cachedPath = getCachedPath(uncachedPath);
    var cachedFile = cachedPath.toFile();
    // Parent folders are created here so that the strategies can write the file directly.
    cachedFile.getParentFile().mkdirs();
    return cachedFile;
  }

  @SuppressWarnings("deprecation")
  private static List<IPath> readJarsReferencedInManifestClassPath(File cachedFile, IPath basePath)
  {
    String classPath = readClasspath(cachedFile);
    if (classPath == null)
    {
      return Collections.emptyList();
    }

    List<IPath> manifestJars = new ArrayList<>();
    // The default delimiters split on whitespace, which separates Class-Path entries.
    StringTokenizer tokenizer = new StringTokenizer(classPath);
    while (tokenizer.hasMoreTokens())
    {
      String path = tokenizer.nextToken();
      // E.g. base "/p/lib" and entry "b.jar" give "/p/lib/b.jar".
      IPath classPathEntryPath = basePath.append(path);
      manifestJars.add(classPathEntryPath);
    }
    return manifestJars;
  }

  private static String readClasspath(File cachedFile)
  {
    // extract class path from manifest of a jar
    try(var jar = new JarFile(cachedFile);)
    {
      Manifest manifest = jar.getManifest();
      if (manifest == null)
      {
        return null;
      }

      // Null when the manifest has no Class-Path attribute.
      return manifest.getMainAttributes().getValue(Attributes.Name.CLASS_PATH.toString());
    }
    catch (IOException ex)
    {
      // ignore
    }
    // A file that cannot be read as a jar yields no entries, so nothing more is cached for it.
    return null;
  }
}
