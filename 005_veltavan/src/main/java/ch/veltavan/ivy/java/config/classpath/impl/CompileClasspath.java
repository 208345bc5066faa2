/*
 * Builds one compile classpath string from three sources, in this order: the runtime entries of
 * every required project, the current project's compile libraries, and the files in the web app
 * lib folder. Entries are joined with the platform path separator. build appends into a single
 * StringBuilder held by the instance, so a second call on the same instance would append
 * everything again.
 */
package ch.veltavan.ivy.java.config.classpath.impl;

import ch.veltavan.ivy.config.WebServerDirectoryHelper;
import ch.veltavan.ivy.project.model.ProjectModel;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;

import lombok.SneakyThrows;

public class CompileClasspath {

  private final ProjectModel project;
  private final StringBuilder compileClassPath = new StringBuilder(10000);

  public CompileClasspath(ProjectModel project) {
    this.project = project;
  }

  public String build() {
    for (var p : project.debs().allRequired().toList()) {
      appendRequiredProject(p);
    }
    appendCurrentProject();
    appendWebAppDir();
    return compileClassPath.toString();
  }

  private void appendRequiredProject(ProjectModel p) {
    var uris = new ClassPathBuilder(p).toRuntime();
    for (URI uri : uris) {
      try {
        var url = uri.toURL();
        var path = url.getPath();
        // An entry inside an iar archive is replaced by the archive file itself. Such an entry is
        // a jar: URL whose path contains .iar!/. For example, the path file:/x/a.iar!/ becomes
        // file:/x/a.iar and then an absolute file path.
        if ("jar".equalsIgnoreCase(url.getProtocol()) && path.contains(".iar!/")) {
          appendIar(path);
        } else {
          append(path);
        }
      } catch (MalformedURLException ex) {
        throw new RuntimeException(ex);
      }
    }
  }

  private void appendCurrentProject() {
    // The library paths are joined here, and append then adds one more separator after the whole
    // group.
    String classPath = new ClassPathBuilder(project).toCompile().stream()
        .map(URI::getPath)
        .collect(Collectors.joining(File.pathSeparator));
    append(classPath);
  }

  @SneakyThrows
  private void appendWebAppDir() {
    var webAppDir = WebServerDirectoryHelper.getWebappsPath("ivy/WEB-INF/lib");
    // A null or missing web app folder is skipped. Only the direct, non-directory files in it are
    // added, in listing order.
    if (webAppDir != null && Files.exists(webAppDir)) {
      try (var walker = Files.list(webAppDir)) {
        walker
            .filter(file -> !Files.isDirectory(file))
            .forEachOrdered(webAppJar -> append(webAppJar.toString()));
      } catch (IOException ex) {
        throw new RuntimeException(ex);
      }
    }
  }

  private void appendIar(String path) {
    var iarPath = path.substring(0, path.indexOf(".iar!/")) + ".iar";
    var iar = Path.of(URI.create(iarPath));
    append(iar.toAbsolutePath().toString());
  }

  /**
   * Each entry is followed by a separator, so a non-empty result always ends with one.
   */
  private void append(String path) {
    compileClassPath
        .append(path)
        .append(File.pathSeparatorChar);
  }

}
