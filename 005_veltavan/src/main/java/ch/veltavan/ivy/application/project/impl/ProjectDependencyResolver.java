package ch.veltavan.ivy.application.project.impl;

import ch.veltavan.ivy.application.project.MavenCoordinates;
import ch.veltavan.ivy.library.ILibraryConfiguration;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.resource.datamodel.IResourceDataModel;

import java.util.List;
import java.util.Optional;

public class ProjectDependencyResolver {

  public static ProjectDependencyResolver instance() {
    return new ProjectDependencyResolver();
  }

  /**
   * Transitive dependencies within the given scope only. A project without a library configuration
   * yields an empty list.
   */
  public List<ProjectModel> allRequired(ProjectModel project, List<ProjectModel> scope) {
    ILibraryConfiguration library = ILibraryConfiguration.of(project);
    if (library == null) {
      return List.of();
    }
    return library.dependencies(scope).transitiveRequired().stream()
            .map(IResourceDataModel<ILibraryConfiguration>::project).toList();
  }

  /**
   * The reverse of allRequired: the projects in scope that transitively depend on this one.
   */
  public List<ProjectModel> allDependent(ProjectModel project, List<ProjectModel> scope) {
    ILibraryConfiguration library = ILibraryConfiguration.of(project);
    if (library == null) {
      return List.of();
    }
    return library.dependencies(scope).transitiveDependent().stream()
            .map(IResourceDataModel<ILibraryConfiguration>::project).toList();
  }

  private Optional<ILibraryConfiguration> lib(ProjectModel project) {
    return Optional.ofNullable(ILibraryConfiguration.of(project));
  }

  /**
   * The id in runtime form and the raw version text. Both are empty when there is no library
   * configuration.
   */
  public MavenCoordinates mavenCoordinates(ProjectModel project) {
    return lib(project).map(lib -> {
      return new MavenCoordinatesImpl(
              lib.getId().toRuntimeId(),
              lib.getVersion().getRaw());
    })
            .orElseGet(() -> new MavenCoordinatesImpl("", ""));
  }

}
