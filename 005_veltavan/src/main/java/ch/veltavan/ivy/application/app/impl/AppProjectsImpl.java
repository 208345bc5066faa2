/*
 * Manages the projects of one application by delegating every call to the shared ProjectRepository
 * singleton, using the owning application's id for listing.
 */
package ch.veltavan.ivy.application.app.impl;

import ch.veltavan.ivy.application.project.AppProjects;
import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.application.project.ProjectRepository;

import java.nio.file.Path;
import java.util.stream.Stream;

public class AppProjectsImpl implements AppProjects {

  private final ApplicationImpl app;

  public AppProjectsImpl(ApplicationImpl app) {
    this.app = app;
  }

  @Override
  public Project create(String name, Path directory) {
    return ProjectRepository.instance().create(app, name, directory);
  }

  @Override
  public Project find(String name) {
    // Does a linear scan of this app's projects with a case-sensitive name match and returns null
    // when none matches.
    return all()
            .filter(project -> project.name().equals(name))
            .findAny()
            .orElse(null);
  }

  @Override
  public Stream<Project> all() {
    return ProjectRepository.instance().allByAppId(app.id());
  }

  @Override
  public void delete(Project project) {
    // Deletes by project id alone; nothing here checks that the project belongs to this
    // application.
    ProjectRepository.instance().delete(project.id());
  }
}
