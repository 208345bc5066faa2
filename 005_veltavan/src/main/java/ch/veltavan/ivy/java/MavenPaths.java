package ch.veltavan.ivy.java;

import java.io.File;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFolder;

/**
 * The class path of a project build run by maven (instead of the engine's own class path): each
 * group is a list of entries joined with {@link File#pathSeparator}.
 */
public final class MavenPaths {

  /** class path of the engine */
  public final String engine;
  /** the ivy archives (iar) of the required projects */
  public final String iarJars;
  /** the compile class path of the maven dependencies */
  public final String mavenDependencies;
  /** output folders of the project itself that the compiled sources see (e.g. main classes for tests) */
  public final String projectOutputFolders;

  public MavenPaths(String engineClasspath, List<File> ivyArchiveJars, String mavenCompileClasspath, List<IFolder> projectOutputFolders) {
    this.engine = engineClasspath;
    this.iarJars = join(ivyArchiveJars.stream().map(File::getAbsolutePath).toList());
    this.mavenDependencies = mavenCompileClasspath;
    this.projectOutputFolders = join(projectOutputFolders.stream()
            .map(folder -> folder.getLocation())
            .filter(Objects::nonNull)
            .map(location -> location.toOSString())
            .toList());
  }

  private static String join(List<String> entries) {
    return entries.stream().collect(Collectors.joining(File.pathSeparator));
  }

  @Override
  public String toString() {
    return "MavenPaths [engine=" + engine + ", iarJars=" + iarJars + ", mavenDependencies=" + mavenDependencies
            + ", projectOutputFolders=" + projectOutputFolders + "]";
  }
}
