/*
 * Resolves a project's transitive required and dependent projects through its library
 * configuration, keeping only projects in a given scope, and derives the project's Maven
 * coordinates. Each call creates a fresh resolver that holds no state.
 */
package ch.veltavan.ivy.application.project.impl;

import ch.veltavan.ivy.application.project.MavenCoordinates;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.library.ILibraryConfiguration;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModel;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

public class ProjectDependencyResolver {

  public static ProjectDependencyResolver instance() {
    return new ProjectDependencyResolver();
  }

  public List<ProjectModel> allRequired(ProjectModel project, List<ProjectModel> scope) {
    ILibraryConfiguration library = ILibraryConfiguration.of(project);
    // A project with no library configuration has no dependencies, so the result is an empty list
    // rather than null.
    if (library == null) {
      return List.of();
    }
    return inScope(library.dependencies().transitiveRequired(), scope);
  }

  public List<ProjectModel> allDependent(ProjectModel project, List<ProjectModel> scope) {
    ILibraryConfiguration library = ILibraryConfiguration.of(project);
    if (library == null) {
      return List.of();
    }
    return inScope(library.dependencies().transitiveDependent(), scope);
  }

  /**
   * The models of the libraries' projects, in the libraries' order; projects outside the scope are
   * left out.
   */
  private static List<ProjectModel> inScope(List<ILibraryConfiguration> libraries, List<ProjectModel> scope) {
    // Libraries whose project has no runtime Project are dropped by the null filter;
    // scope::contains is a linear search for each library.
    return libraries.stream()
            .map(IResourceDataModel::project).map(Project::of).filter(Objects::nonNull)
            .map(Project::model).filter(scope::contains).toList();
  }

  private Optional<ILibraryConfiguration> lib(ProjectModel project) {
    return Optional.ofNullable(ILibraryConfiguration.of(project));
  }

  public MavenCoordinates mavenCoordinates(ProjectModel project) {
    // Uses the library's runtime id and raw version string.
    return lib(project).map(lib -> {
      return new MavenCoordinatesImpl(
              lib.getId().toRuntimeId(),
              lib.getVersion().getRaw());
    })
            .orElseGet(() -> new MavenCoordinatesImpl("", ""));
  }

}
