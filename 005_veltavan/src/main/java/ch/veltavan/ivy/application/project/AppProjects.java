/*
 * Lists, creates, finds and deletes the projects of one application. It also exposes their JSON
 * models, either all of them or only those of ready projects.
 */
package ch.veltavan.ivy.application.project;

import ch.veltavan.ivy.application.project.impl.ProjectImpl;
import ch.veltavan.ivy.project.model.ProjectModel;

import java.nio.file.Path;
import java.util.stream.Stream;

public interface AppProjects
{
  Stream<Project> all();

  Project create(String appProjectName, Path appProjectDir);

  Project find(String projectName);

  void delete(Project project);

  default Stream<ProjectModel> models()
  {
    return all().map(Project::model);
  }

  /**
   * Each project is cast to ProjectImpl, so a Project of any other implementation makes the stream
   * throw ClassCastException.
   */
  default Stream<ProjectModel> readyModels()
  {
    return all()
            .filter(project -> ((ProjectImpl) project).isReady())
            .map(Project::model);
  }
}
