package ch.veltavan.ivy.java.internal;

import ch.veltavan.ivy.Advisor;
import ch.veltavan.ivy.java.IvyJavaPlugin;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Manager for a cache of JAR files.
 */
public class JarCache {

  /**
   * Set only by initDesigner or initServer; getInstance returns null before either has run.
   */
  private static JarCache instance;
  private final IPath cachePath;

  private JarCache(IPath cachePath) {
    this.cachePath = cachePath;
  }

  /**
   * Initializes jar cache with {@link IvyJavaPlugin} plugin location
   * as cache directory.
   *
   * @throws IOException if directory can not be created
   */
  public static void initDesigner() throws IOException {
    IPath cachePath = IvyJavaPlugin.getDefault().getStateLocation().append("JarCache");
    File cacheDir = cachePath.toFile();
    initInternal(cachePath, cacheDir);
  }

  /**
   * Initializes jar cache with &lt;engine&gt;/work/JarCache location as cache directory.
   *
   * @throws IOException if directory can not be created
   */
  public static void initServer() throws IOException {
    File cacheDir = new File(Advisor.getAdvisor().getInstallationDirectory(), "work");
    cacheDir = new File(cacheDir, "JarCache");
    IPath cachePath = Path.fromOSString(cacheDir.getAbsolutePath());
    initInternal(cachePath, cacheDir);
  }

  private static void initInternal(IPath cachePath, File cacheDir) throws IOException {
    // The directory is emptied on every init, so cached copies never outlive a restart.
    cacheDir.mkdirs();
    if (cacheDir.exists()) {
      FileUtils.cleanDirectory(cacheDir);
    }
    instance = new JarCache(cachePath);
  }

  /**
   * Retrieves JarCache instance. Instance must be initialized before!
   *
   * @return jarCache instance
   * @see JarCache#initServer()
   * @see JarCache#initDesigner()
   */
  public static JarCache getInstance() {
    return instance;
  }

  /**
   * Determines if initServer() or initDesigner() did at least one to verify
   * if this cache is available on current system.
   *
   * @return true if instance is available, otherwise false
   */
  public static boolean isAvailable() {
    if (instance != null) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Add a jar to cache.
   *
   * @param project - the project to that the library belongs
   * @param libraryPath - relative or absolut library path
   * @return path to cached jar counterpart
   * @throws IOException if a not-handable jar error occurs
   */
  public IPath cache(IProject project, IPath libraryPath) throws IOException {
    Set<IPath> cachedJars = new HashSet<>();
    return cacheInternal(project, libraryPath, cachedJars);
  }

  private IPath cacheInternal(IProject project, IPath libraryPath, Set<IPath> cachedJars) throws IOException {
    IPath originalPath;
    if (libraryPath.toFile().exists()) {
      originalPath = libraryPath;
    } else {
      // A path that does not exist as given drops its first segment and is resolved against the
      // project location.
      originalPath = project.getLocation().append(libraryPath.removeFirstSegments(1));
    }
    
    File originalFile = originalPath.makeAbsolute().toFile();
    IPath cachedPath = libraryPath;
    // Missing or non-jar files are not copied, and libraryPath is returned unchanged.
    if (originalFile.exists() && StringUtils.endsWithIgnoreCase(originalFile.getName(),".jar")) {
      // cache jar itself
      // The parent path is kept below the cache, so jars with the same name from different folders,
      // e.g. lib/a/x.jar and lib/b/x.jar, stay apart, and a relative Class-Path entry of the cached
      // copy, e.g. sub/y.jar or ../y.jar, names the cached copy of that jar.
      IPath parentPath = libraryPath.removeLastSegments(1).makeAbsolute();
      cachedPath = cachePath.append(parentPath).append(originalPath.lastSegment());
      File cachedFile = cachedPath.toFile();
      cachedFile.getParentFile().mkdirs();
      
      // Copy only when size or modification time differ; copyFile with true keeps the date, so an
      // unchanged jar matches on the next call.
      boolean notSame = (originalFile.length() != cachedFile.length())
              || (originalFile.lastModified() != cachedFile.lastModified());
      
      if(notSame) {
        FileUtils.copyFile(originalFile,cachedFile, true);
      }
      
      // Recorded before recursing, so jars whose manifests reference each other do not recurse
      // forever.
      cachedJars.add(libraryPath);
      // recursive for jars referenced in class path of "new" jar
      cacheJarsReferencedInManifestClassPath(project, cachedFile, libraryPath.removeLastSegments(1), cachedJars);
    }
    return cachedPath;
  }

  private void cacheJarsReferencedInManifestClassPath(IProject project, File cachedFile, IPath basePath, Set<IPath> cachedJars) throws IOException {
    String classPath = null;
    // The manifest is read from the cached copy; an unreadable jar ends the recursion without an
    // error.
    try (JarFile jar = new JarFile(cachedFile)) {
      Manifest manifest = jar.getManifest();
      if (manifest == null) {
        return;
      }
      classPath = manifest.getMainAttributes().getValue(Attributes.Name.CLASS_PATH.toString());
      if (classPath == null) {
        return;
      }
    } catch (IOException ex) {
      /* There is nothing to cache. */
      return;
    }

    // Class-Path entries are space separated and resolved relative to the folder of the
    // referencing jar.
    StringTokenizer tokenizer = new StringTokenizer(classPath);
    while (tokenizer.hasMoreTokens()) {
      String path = tokenizer.nextToken();
      IPath classPathEntryPath = basePath.append(path);

      if (!cachedJars.contains(classPathEntryPath)) {
        cacheInternal(project, classPathEntryPath, cachedJars);
      }
    }
  }

}
