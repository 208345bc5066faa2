/*
 * Compiles generated client sources with the JDT compiler into a fixed output directory. The
 * classpath comes from the OSGi bundle that holds this class, or from the JVM's class path when no
 * bundle is found.
 */
package ch.veltavan.ivy.jaxrs.client.openapi.codegen;

import ch.veltavan.eclipse.util.EclipsePlatformUtils;
import ch.veltavan.ivy.java.JdtCompiler;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.osgi.framework.Bundle;

public class OpenApiCompiler
{
  private final File outDir;

  public OpenApiCompiler(File outDir)
  {
    this.outDir = outDir;
  }

  public JdtCompiler.JdtResult compile(List<File> sources)
  {
    // Same as the two-argument form, with progress ignored.
    return compile(sources, new NullProgressMonitor());
  }

  public JdtCompiler.JdtResult compile(List<File> sources, IProgressMonitor monitor)
  {
    // outDir is appended to the classpath so that classes already compiled there are visible to
    // the sources.
    var args = JdtCompiler.JdtCompilerArguments.create()
            .setClassPath(getClasspathOfBundle() + File.pathSeparatorChar + outDir.getAbsolutePath())
            .setJavaSourceFiles(sources.stream().map(File::getAbsolutePath).collect(Collectors.toList()))
            .setOutputDirectory(outDir.getAbsolutePath())
            .build();
    return JdtCompiler.compile("compiling OpenAPI client", monitor, args);
  }

  private static final String getClasspathOfBundle()
  {
    try
    {
      Bundle bundle = EclipsePlatformUtils.getBundle(OpenApiCompiler.class);
      if (bundle == null)
      {
        // When no bundle is found, the JVM's own class path is used instead.
        return System.getProperty("java.class.path");
      }
      return EclipsePlatformUtils.getAbsoluteClassPathFromBundle(bundle);
    }
    catch (Throwable ex)
    {
      throw new RuntimeException("Failed to resolve classpath", ex);
    }
  }
}
