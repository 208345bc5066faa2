/*
 * Lists the files under the project's target/lib/mvn-deps folder as libraries. Each library
 * carries its URI and its modification time in epoch milliseconds, which JarCache compares against
 * its copies.
 */
package ch.veltavan.ivy.java.config.classpath.impl;

import ch.veltavan.api.API;
import ch.veltavan.ivy.java.config.classpath.impl.JarCache.Library;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.util.io.resource.FileResource;

import java.util.List;
import java.util.stream.Stream;

public final class MavenDependencies {

  public static final String MAVEN_DEPENDENCIES_DIR = "target/lib/mvn-deps";

  private final ProjectModel project;

  public MavenDependencies(ProjectModel project) {
    API.checkNotNull(project, "project");
    this.project = project;
  }

  public List<Library> libs() {
    return mvnLibs()
            .map(file -> new Library(file.uri(), file.lastModifiedTime().toEpochMilli()))
            .toList();
  }

  private Stream<FileResource> mvnLibs() {
    var libMvn = project.fs().root().folder(MAVEN_DEPENDENCIES_DIR);
    // A project without this folder yields no libraries rather than an error.
    if (libMvn.exists()) {
      return libMvn.allFiles();
    }
    return Stream.empty();
  }
}
