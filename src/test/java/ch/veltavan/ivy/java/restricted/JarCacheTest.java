/*
 * Repeats the internal package's scenario with its jar helper, but against a JarCache created with
 * new instead of the server-side singleton, so no server setup comes first.
 */
package ch.veltavan.ivy.java.restricted;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The cached copy of a jar finds the jars that its manifest Class-Path names. */
class JarCacheTest
{
  @TempDir
  Path tmp;

  @Test
  void classPathOfCachedJarReachesSubAndParentFolders() throws Exception
  {
    // As in the internal test, these entries resolve against lib, naming lib/sub/b.jar and c.jar
    // one folder above it.
    ch.veltavan.ivy.java.internal.JarCacheTest.jar(tmp.resolve("lib/a.jar"), "sub/b.jar ../c.jar", "a.txt");
    ch.veltavan.ivy.java.internal.JarCacheTest.jar(tmp.resolve("lib/sub/b.jar"), null, "b.txt");
    ch.veltavan.ivy.java.internal.JarCacheTest.jar(tmp.resolve("c.jar"), null, "c.txt");
    var cached = new JarCache().cache(null, org.eclipse.core.runtime.Path.fromOSString(tmp.resolve("lib/a.jar").toString()));
    // The null parent keeps the test's own class path out of the search, so only the cached jar
    // and its Class-Path entries can supply b.txt and c.txt.
    try (var loader = new URLClassLoader(new URL[] {cached.toFile().toURI().toURL()}, null))
    {
      assertNotNull(loader.getResource("b.txt"));
      assertNotNull(loader.getResource("c.txt"));
    }
  }
}
