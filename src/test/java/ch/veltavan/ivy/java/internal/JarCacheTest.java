/*
 * Builds three jars in a temporary folder, where the manifest Class-Path of the first names one
 * jar a folder down and one a folder up. It then caches the first jar through the server-side
 * JarCache singleton and looks up resources through the cached copy alone. The static jar helper
 * is shared with the test of the same name in the restricted package.
 */
package ch.veltavan.ivy.java.internal;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The cached copy of a jar finds the jars that its manifest Class-Path names. */
public class JarCacheTest
{
  /**
   * JUnit creates a fresh folder for each test and deletes it afterwards, so the jars of one run
   * never meet those of another.
   */
  @TempDir
  Path tmp;

  @Test
  void classPathOfCachedJarReachesSubAndParentFolders() throws Exception
  {
    // Class-Path entries are relative to the jar's own folder lib, so "sub/b.jar" means
    // lib/sub/b.jar and "../c.jar" means c.jar at the temporary root.
    jar(tmp.resolve("lib/a.jar"), "sub/b.jar ../c.jar", "a.txt");
    jar(tmp.resolve("lib/sub/b.jar"), null, "b.txt");
    jar(tmp.resolve("c.jar"), null, "c.txt");
    JarCache.initServer();
    var cached = JarCache.getInstance().cache(null, org.eclipse.core.runtime.Path.fromOSString(tmp.resolve("lib/a.jar").toString()));
    // With a null parent the loader searches only the cached jar and what its manifest Class-Path
    // reaches, so finding b.txt and c.txt proves the cached copy still reaches jars holding them.
    try (var loader = new URLClassLoader(new URL[] {cached.toFile().toURI().toURL()}, null))
    {
      assertNotNull(loader.getResource("b.txt"));
      assertNotNull(loader.getResource("c.txt"));
    }
  }

  /**
   * Creates missing parent folders, then writes a jar whose manifest carries the Class-Path
   * attribute only when classPath is non-null.
   */
  public static void jar(Path file, String classPath, String entry) throws Exception
  {
    Files.createDirectories(file.getParent());
    var manifest = new Manifest();
    manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
    if (classPath != null)
    {
      manifest.getMainAttributes().put(Attributes.Name.CLASS_PATH, classPath);
    }
    try (var out = new JarOutputStream(Files.newOutputStream(file), manifest))
    {
      // The entry is left empty; getResource only needs it to exist.
      out.putNextEntry(new JarEntry(entry));
    }
  }
}
