package ch.veltavan.ivy.application.project;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.RuntimeLogCategory;
import ch.veltavan.ivy.application.app.Application;
import ch.veltavan.ivy.application.app.ApplicationRepository;
import ch.veltavan.ivy.application.di.impl.ProjectProvider;
import ch.veltavan.ivy.application.project.context.ProjectContext;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.project.model.impl.ProjectModelInternal;
import ch.veltavan.log.Logger;

import com.google.inject.ProvidedBy;

import java.nio.file.Path;
import java.util.Date;
import java.util.stream.Stream;

/**
* Represents one project in an {@link Application}.
*
* <p>
* Each project in an application has a representation as maven dependencies.
* In {@code pom.xml}, a {@link Project} must be referenced via {@link MavenCoordinates}.
* Its unique identification is the "{application project context}/{application name}/{project name}"
*/
@ProvidedBy(ProjectProvider.class)
public interface Project
{
  /**
   * The application of this project
   */
  Application app();

  /**
   * The unique name of this project.
   */
  String name();

  /**
   * Unique technical ID of this project of type long.
   */
  long id();

  /**
   * The project directory
   *
   * @return filesystem path of the project
   */
  Path directory();

  /**
   * The last emitted change date of a file.
   *
   * @return date of last change
   */
  Date getLastChangeDate();

  /**
   * The key represents the unique identification of this app project
   *
   * @return key
   */
  ProjectKey key();

  /**
   * The Coordinates describe how this project can be imported into a java project (pom.xml)
   */
  MavenCoordinates mavenCoordinates();

  /**
   * Current state of the project; see ProjectState.ProjectMode for the possible modes and their
   * messages.
   */
  ProjectState state();

  /**
   * The runtime log used for log entries during run caused by this project.
   *
   * @param category the category
   * @return Log for this category
   */
  Logger getRuntimeLog(RuntimeLogCategory category);

  /**
   * Access to the JSON model of this project.
   *
   * @return a ProjectModel
   */
  ProjectModel model();
  
  /**
   * All necessary (referenced) libraries for the whole project hierarchy.
   *
   * @return stream of libraries
   */
  Stream<Project> allRequiredProjects();

  /**
   * The process projects which depend on this BusinessLib
   *
   * @return all dependent PMVs
   */
  Stream<Project> allDependentProjects();

  /**
   * The current project context that was bound to this thread
   */
  static Project current()
  {
    return ProjectContext.current();
  }

  /**
   * Looks up the Project for the given {@link ProjectModel}
   *
   * @param projectModel a JSON model of the process project
   * @return the project, or null if the model is not a known implementation
   */
  public static Project of(ProjectModel projectModel)
  {
    // Only a ProjectModelInternal carries the key used as the repository id. Any other model
    // yields null.
    if(projectModel instanceof ProjectModelInternal projectModelInternal)
    {
      return ProjectRepository.instance().findById(projectModelInternal.key());
    }
    return null;
  }

  /**
   * Looks up the Project that a {@link IProcessModelVersion} stands for: the project of the
   * version's project name in the application of the same id.
   *
   * @param pmv a process model version
   * @return the project, or null if there is none
   */
  public static Project of(IProcessModelVersion pmv)
  {
    return ApplicationRepository.instance().findById(pmv.getApplication().getId())
            .map(app -> app.projects().find(pmv.getProjectName()))
            .orElse(null);
  }

  /**
   * Looks up the Project that the process model version of the given project stands for.
   *
   * @param project the project of a process model version
   * @return the project, or null if there is none
   */
  public static Project of(ch.veltavan.ivy.project.model.Project project)
  {
    var pmv = IProcessModelVersion.of(project);
    return pmv == null ? null : of(pmv);
  }
}
