/*
 * Exposes the required and dependent projects of a runtime project as project models, mapping each
 * Project to its model. allRelated joins both lists and removes duplicates, so a project that is
 * both required and dependent appears only once.
 */
package ch.veltavan.ivy.application.project.impl;

import ch.veltavan.ivy.application.project.Project;
import ch.veltavan.ivy.project.model.ProjectDependencies;
import ch.veltavan.ivy.project.model.ProjectModel;

import java.util.stream.Stream;

public class RuntimeProjectDepencencies implements ProjectDependencies {

  private final ProjectImpl project;

  public RuntimeProjectDepencencies(ProjectImpl project) {
    this.project = project;
  }

  @Override
  public Stream<ProjectModel> allRequired() {
    return project.allRequiredProjects()
            .map(Project::model);
  }

  @Override
  public Stream<ProjectModel> allDependent() {
    return project.allDependentProjects()
            .map(Project::model);
  }

  @Override
  public Stream<ProjectModel> allRelated() {
    return Stream.concat(
            project.allDependentProjects().map(Project::model),
            project.allRequiredProjects().map(Project::model))
            .distinct();
  }
}
