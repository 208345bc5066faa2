/*
 * Drops each entry of a path-separator-joined dependency string whose file name equals the name of
 * a Maven library of any project this project requires. Matching uses names only, so a jar with
 * the same name in any directory is removed.
 */
package ch.veltavan.ivy.project.validate;

import ch.veltavan.ivy.java.restricted.classpath.MavenDependencies;
import ch.veltavan.ivy.project.IIvyProject;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IResource;

/**
 * The maven libraries of required projects are already provided by those
 * projects. So we need to filter them to avoid duplicate classes in classpath.
 */
public class UniqueM2DepFilter {

  private final IIvyProject project;

  public UniqueM2DepFilter(IIvyProject project) {
    this.project = project;
  }

  /**
   * Blank input, or a project with no required projects, is returned unchanged. With ':' as
   * separator, "a/x.jar:b/y.jar" and provided "y.jar" gives "a/x.jar".
   */
  public String filter(String compileDeps) {
    if (StringUtils.isBlank(compileDeps)) {
      return compileDeps;
    }
    var required = this.project.getAllRequiredProjects();
    if (required.isEmpty()) {
      return compileDeps;
    }

    var providedLibs = findProvidedMvnLibs(required);
    return Arrays.stream(compileDeps.split(File.pathSeparator))
            .filter(entry -> {
              var jar = new File(entry);
              return !providedLibs.contains(jar.getName());
              })
            .collect(Collectors.joining(File.pathSeparator));
  }

  /**
   * Keeps duplicate names; the list is searched linearly for each entry.
   */
  private List<String> findProvidedMvnLibs(Set<IIvyProject> allRequiredProjects) {
    return allRequiredProjects.stream()
            .map(IIvyProject::getProject)
            .map(MavenDependencies::new)
            .flatMap(mvnProject -> Arrays.stream(mvnProject.getMvnLibs()))
            .map(IResource::getName)
            .toList();
  }

}
