package ch.veltavan.ivy.java;

import ch.veltavan.ivy.java.internal.JavaBuilder;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Compiles the java sources of a project outside of a workspace build (e.g. on the engine or in a
 * maven build), with the {@link JdtCompiler}. Failures are thrown as {@link RuntimeException}s.
 */
public final class JavaCompiler {

  private final JavaBuilder builder;

  public JavaCompiler(IJavaConfiguration javaConfiguration) {
    this.builder = new JavaBuilder(javaConfiguration);
  }

  /**
   * @param project a project
   * @return a compiler for the java sources of the project
   */
  public static JavaCompiler of(IProject project) {
    return new JavaCompiler(IJavaConfiguration.of(project));
  }

  /**
   * @param jdtArgs the compiler arguments (options) to start from
   */
  public void setJdtArgs(JdtCompiler.JdtCompilerArguments.Builder jdtArgs) {
    builder.setJdtArgs(jdtArgs);
  }

  /**
   * @param folders the source folders to compile, instead of the ones of the project
   */
  public void setSourceFolders(List<IFolder> folders) {
    builder.setSourceFolders(folders);
  }

  /**
   * Compiles against the class path of a maven build instead of the engine's one. The hint holds
   * for every compilation of this engine until it is set again.
   *
   * @param mavenPaths the class path of the maven build
   */
  public void setMavenPaths(MavenPaths mavenPaths) {
    JavaBuilder.setMavenClasspathHint(mavenPaths);
  }

  /**
   * Copies the resources and compiles the java sources of the source folders into the output
   * folder.
   */
  public void compile() {
    try {
      builder.build(new NullProgressMonitor());
    } catch (CoreException ex) {
      throw new RuntimeException("Failed to compile java sources", ex);
    }
  }

  /**
   * Deletes the compiled classes of the output folders.
   */
  public void clean() {
    try {
      builder.clean(new NullProgressMonitor());
    } catch (CoreException ex) {
      throw new RuntimeException("Failed to clean the compiled java classes", ex);
    }
  }

  /**
   * @param sourcesToCompile the java sources to compile
   * @throws CoreException if the class path cannot be computed
   */
  public void compileWithJdt(List<IFile> sourcesToCompile) throws CoreException {
    builder.compileWithJdt(sourcesToCompile);
  }
}
