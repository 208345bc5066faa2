/*
 * Lists the names of classes that implement a given type, found by a ClassGraph scan over the
 * project's class output folders. `includeHostWithoutDependencies` must be called before
 * `scanImplementors` for it to apply. When it is set, the scan also covers the class path of the
 * OSGi bundle that defines the type, without that bundle's dependencies. Each scan is timed
 * through `Measure`.
 */
package ch.veltavan.ivy.java.restricted;

import ch.veltavan.eclipse.util.EclipsePlatformUtils;
import ch.veltavan.ivy.java.IJavaConfiguration;
import ch.veltavan.util.debug.Measure;

import io.github.classgraph.ClassGraph;

import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.osgi.framework.BundleException;

public class ImplementingTypes
{
  private final IJavaConfiguration javaConfig;
  private boolean includeHost;

  public ImplementingTypes(IJavaConfiguration javaConfig)
  {
    this.javaConfig = javaConfig;
  }

  /**
   * Also scan the host bundle classes that define the scanned type, without the bundle's dependencies.
   */
  public ImplementingTypes includeHostWithoutDependencies()
  {
    includeHost = true;
    return this;
  }

  public List<String> scanImplementors(String javaType)
  {
    return new Measure("scanning for implementations of "+javaType).supplier(() -> 
    {
      Set<String> classFolderUrls = JavaUrls.getClassFolderUrls(javaConfig);
      var graph = new ClassGraph()
              .overrideClasspath(classFolderUrls)
              .disableNestedJarScanning() // enables fast scan
              .enableClassInfo()
              .verbose();

      if (includeHost)
      {
        // Loads the type through the project's class loader; if it cannot be found, a
        // `RuntimeException` ends the scan.
        var core = core(javaType);
        if (!core.isEmpty())
        {
          graph.overrideClasspath(core);
        }
      }

      // The scan result holds resources, so it is closed once the names have been read.
      try (var scanResult = graph.scan())
      {
        return scanResult.getClassesImplementing(javaType).getNames();
      }
    });
  }

  private List<URL> core(String javaType)
  {
    Class<?> typeDef = load(javaType);
    var bundle = EclipsePlatformUtils.getBundle(typeDef);
    if (bundle == null)
    {
      // A type that does not come from a bundle adds nothing to the scan.
      return List.of();
    }
    try
    {
      var urls = EclipsePlatformUtils.getClasspathWithoutDependent(bundle);
      return Arrays.stream(urls).toList();
    }
    catch (BundleException | IOException ex)
    {
      throw new RuntimeException(ex);
    }
  }

  private Class<?> load(String javaType)
  {
    try
    {
      return javaConfig.getClassLoader().loadClass(javaType);
    }
    catch (ClassNotFoundException ex)
    {
      throw new RuntimeException(ex);
    }
  }  
}
