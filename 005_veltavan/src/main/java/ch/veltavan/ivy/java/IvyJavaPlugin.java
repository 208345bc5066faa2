package ch.veltavan.ivy.java;

import ch.veltavan.io.PathUtils;
import ch.veltavan.ivy.config.IFileAccess;
import ch.veltavan.ivy.java.config.classpath.impl.JarCache;

import java.nio.file.Path;

import org.eclipse.core.runtime.Plugin;

public final class IvyJavaPlugin extends Plugin {

  private static IvyJavaPlugin plugin;

  /**
   * Created by the OSGi framework as the bundle's activator.
   */
  public IvyJavaPlugin() {
    plugin = this;
  }

  /**
   * @return the activated plug-in; null outside OSGi
   */
  public static IvyJavaPlugin getDefault() {
    return plugin;
  }

  public static void initJarCacheForServer() {
    // The jar cache in the work directory is deleted before it is enabled, so every server start
    // begins with an empty cache.
    Path cachePath = IFileAccess.instance().work().resolve("jar-cache").toAbsolutePath();
    PathUtils.delete(cachePath);
    JarCache.enable(cachePath);
  }

}
