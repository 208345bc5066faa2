/*
 * Turns a project into classpath URIs. The compile classpath is the jars that MavenDependencies
 * finds; when JarCache is enabled, it points at local copies of those jars instead. The runtime
 * classpath puts the project's own classes location in front of those compile entries.
 */
package ch.veltavan.ivy.java.config.classpath.impl;

import ch.veltavan.ivy.java.config.JavaConfig;
import ch.veltavan.ivy.java.config.classpath.impl.JarCache.Library;
import ch.veltavan.ivy.project.model.ProjectModel;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public final class ClassPathBuilder {

  private final ProjectModel project;

  public ClassPathBuilder(ProjectModel project) {
    this.project = project;
  }

  /**
   * Builds the runtime classpath of this project
   * 
   * @return runtime classpath
   */
  public List<URI> toRuntime() {
    var entries = new ArrayList<URI>();
    // Project classes come first, followed by the compile entries in the order toCompile returns
    // them.
    entries.add(toProjectClassUri(project).uri());
    entries.addAll(toCompile());
    return entries;
  }

  /**
   * Builds the compile classpath of this project
   * 
   * @return compile classpath
   */
  public List<URI> toCompile() {
    List<Library> libs = new MavenDependencies(project).libs();
    return cache(libs);
  }

  private List<URI> cache(List<Library> libraries) {
    if (JarCache.enabled()) {
      return JarCache.instance().cache(libraries);
    }
    return libraries.stream().map(Library::uri).toList();
  }

  public record ProjetClassesUri(URI uri, boolean exists) {}

  public static ProjetClassesUri toProjectClassUri(ProjectModel project) {
    // A packed iar project uses its file-system root as the classes location and is always
    // reported as existing. Any other project uses target/classes. The trailing slash marks that
    // folder as a directory URI, e.g. .../target/classes becomes .../target/classes/.
    if (project.fs().isIar()) {
      return new ProjetClassesUri(project.fs().rootPath().toUri(), true);
    }
    var targetClasses = JavaConfig.of(project).outputFolder();
    var uri = URI.create(targetClasses.uri() + "/");
    return new ProjetClassesUri(uri, targetClasses.exists());
  }

}
