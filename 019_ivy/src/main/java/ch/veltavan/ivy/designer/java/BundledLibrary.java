package ch.veltavan.ivy.designer.java;

import ch.veltavan.eclipse.util.EclipsePlatformUtils;

import java.io.IOException;
import java.nio.file.Path;

import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.osgi.framework.Bundle;

/**
 * Defines a library that is bundled within the designer
 * <p>
 * 
 * Such libs must have/be:
 * <ol>
 * <li>a <b>jar lib</b>
 * <li><b>found within your plugin's /lib/ folder</b>
 * <li>the jar lib is <b>statically named</b> (within your bundles classpath), like <code>lib/my.jar</code>
 * <li>the lib consists of <code>*.class</code> files
 * <li>the lib is served as sources via <code>*.source.jar</code>
 * </ol>
 * </p>
 */
public class BundledLibrary
{
  private final String libraryPath;

  /**
   * creates a library for a jar within the /lib folder of the bundle. The sources of the bundle are attached.
   * 
   * @param jarName the jar that lies within your /lib folder to be exposed as classpath to the designer
   * @return a new library
   */
  public static BundledLibrary maven(String jarName)
  {
    // The path is relative to the bundle root, e.g. maven("x.jar") gives "lib/x.jar".
    return new BundledLibrary("lib/" + jarName);
  }

  private BundledLibrary(String libraryPath)
  {
    this.libraryPath = libraryPath;
  }

  /**
   * Creates a new classpath entry for this library
   * 
   * @param bundle the bundle this lib description is contained in
   * @return new entry
   * @throws IOException if the library cannot be extracted from the bundle
   */
  public IClasspathEntry createEntry(Bundle bundle) throws IOException
  {
    // JDT needs a real file system path, so the jar entry is taken out of the bundle first.
    var clientJar = entryAsFile(bundle, libraryPath);
    // The source attachment is the source jar of the whole bundle, not one per library; it is null
    // when that jar is absent.
    var sourceJarPath = BundleUtil.getSourcePath(bundle);
    // The null third argument gives no source root path within the source jar.
    return JavaCore.newLibraryEntry(new org.eclipse.core.runtime.Path(clientJar.toAbsolutePath().toString()), sourceJarPath, null);
  }

  private static Path entryAsFile(Bundle bundle, String entry) throws IOException
  {
    return EclipsePlatformUtils.extractBundleEntry(bundle, entry).toPath();
  }

}
