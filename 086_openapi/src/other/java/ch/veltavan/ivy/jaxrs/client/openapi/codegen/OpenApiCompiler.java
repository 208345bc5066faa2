/*
 * Compiles generated Java sources with the JDT compiler into one output directory, and resolves
 * their dependencies against the classpath of the bundle that holds this class.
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

public class OpenApiCompiler {
  
  private File outDir;
  
  public OpenApiCompiler(File outDir) {
    this.outDir = outDir;
  }
  
  public JdtCompiler.JdtResult compile(List<File> sources) {
    // Uses a monitor that reports no progress.
    return compile(sources, new NullProgressMonitor());
  }
  
  public JdtCompiler.JdtResult compile(List<File> sources, IProgressMonitor monitor) {
    // The output directory is also on the classpath, so classes already compiled there can be
    // referenced by the sources.
    var args = JdtCompiler.JdtCompilerArguments.create()
            .setClassPath(getClasspathOfBundle() + File.pathSeparatorChar + outDir.getAbsolutePath())
            .setJavaSourceFiles(sources.stream().map(File::getAbsolutePath).collect(Collectors.toList()))
            .setOutputDirectory(outDir.getAbsolutePath())
            .build();
    JdtCompiler.JdtResult result = JdtCompiler.compile("compiling OpenAPI client", monitor, args);
    return result;
  }
  
  private static final String getClasspathOfBundle() {
    try {
      Bundle bundle = EclipsePlatformUtils.getBundle(OpenApiCompiler.class);
      if (bundle == null) {
        // When no bundle is found for this class, the JVM class path from the system property is
        // used instead.
        return System.getProperty("java.class.path");
      }
      return EclipsePlatformUtils.getAbsoluteClassPathFromBundle(bundle);
    } catch (Throwable ex) {
      // Any failure to resolve the classpath, errors included, is rethrown unchecked with its
      // cause.
      throw new RuntimeException("Failed to resolve classpath", ex);
    }
  }

}
