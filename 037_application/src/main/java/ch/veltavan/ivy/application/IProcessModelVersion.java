package ch.veltavan.ivy.application;

import ch.veltavan.ivy.application.app.IApplicationRepository;
import ch.veltavan.ivy.application.restricted.IApplicationConfigurationManager;
import ch.veltavan.ivy.application.restricted.ProcessModelVersionMapper;
import ch.veltavan.ivy.application.restricted.di.ProcessModelVersionContext;
import ch.veltavan.ivy.application.value.QualifiedVersion;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.project.model.impl.ProjectInternal;
import ch.veltavan.log.Logger;
import ch.veltavan.util.adapter.IvyAdapterManager;

import java.net.URI;
import java.util.Date;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;

/**
 * A version of a process model: the place a project is deployed to.
 */
public interface IProcessModelVersion extends IAdaptable
{
  /**
   * @return the id of the process model version
   */
  long getId();

  /**
   * @return the name of the process model version
   */
  String getName();

  /**
   * @return the version name
   */
  String getVersionName();

  /**
   * @return the version number
   */
  int getVersionNumber();

  /**
   * @return the release state
   */
  ReleaseState getReleaseState();

  /**
   * @return the stored activity state of this version
   */
  ActivityState getActivityState();

  /**
   * @return the stored activity state of this version as text
   */
  default String getActivityStateText()
  {
    return getActivityState().toString();
  }

  /**
   * @return the activity state merged from this version, its process model and its application
   */
  ActivityState getInheritedActivityState();

  /**
   * @return the state of applying the activity state to the version's services
   */
  ActivityOperationState getActivityOperationState();

  /**
   * @return the last time a project was deployed to this version
   */
  Date getLastChangeDate();

  /**
   * @return the time the version was released
   */
  Date getReleaseTimestamp();

  /**
   * @return the process model this version belongs to
   */
  IProcessModel getProcessModel();

  /**
   * @return the application this version belongs to
   */
  IApplication getApplication();

  /**
   * Activates this version.
   */
  void activate();

  /**
   * Activates this version and all versions it requires.
   */
  void activateRequiredProcessModelVersions();

  /**
   * Deactivates this version.
   */
  void deactivate();

  /**
   * Deactivates this version and all versions that require it.
   */
  void deactivateDependentProcessModelVersions();

  /**
   * Locks this version: running processes are executed, new ones are not started.
   */
  void lock();

  /**
   * Releases this version.
   */
  void release();

  /**
   * Deletes this version.
   */
  void delete();

  /**
   * @return true if another active version requires this one
   */
  boolean isRequired();

  /**
   * @return true if this version belongs to the system application
   */
  boolean isSystem();

  /**
   * @return the directory or archive of the project
   */
  String getProjectDirectory();

  /**
   * @return the name of the project
   */
  String getProjectName();

  /**
   * @return the location of the project files
   */
  URI getProjectUri();

  /**
   * @return the project deployed to this version
   */
  Project project();

  /**
   * @return the Eclipse project deployed to this version
   */
  IProject getEclipseProject();

  /**
   * Same as {@link #getEclipseProject()}; callers of the former API ask for it by this name.
   *
   * @return the Eclipse project deployed to this version
   */
  default IProject getProject()
  {
    return getEclipseProject();
  }

  /**
   * @param category the category
   * @return the runtime logger of this version for the category
   */
  Logger getRuntimeLog(RuntimeLogCategory category);

  /**
   * Creates the library of this version.
   *
   * @param id the library id
   * @param version the library version
   * @return the new library
   */
  ILibrary createLibrary(String id, QualifiedVersion version);

  /**
   * Deletes the library of this version.
   */
  void deleteLibrary();

  /**
   * @return the library of this version
   */
  ILibrary getLibrary();

  /**
   * @return the id of the library of this version
   */
  String getLibraryId();

  /**
   * @return the version of the library of this version
   */
  String getLibraryVersion();

  /**
   * @param relation the relation
   * @return the versions related to this one directly or indirectly
   */
  List<IProcessModelVersion> getAllRelatedProcessModelVersions(ProcessModelVersionRelation relation);

  /**
   * @return the error of this version, or null if it has none
   */
  String getErrorMessage();

  /**
   * Adapters are looked up through the shared adapter manager, where the parts of the engine
   * register their adapter factories.
   */
  @Override
  default <T> T getAdapter(Class<T> adapter)
  {
    return IvyAdapterManager.getAdapterManager().getAdapter(this, adapter);
  }

  /**
   * @return the process model version of the current thread, or null if there is none
   */
  static IProcessModelVersion current()
  {
    return ProcessModelVersionContext.current();
  }

  /**
   * @param project an Eclipse project
   * @return the process model version the project is deployed to, or null if there is none
   */
  static IProcessModelVersion of(IProject project)
  {
    return ProcessModelVersionMapper.from(project);
  }

  /**
   * @param project a project
   * @return the process model version the project is deployed to, or null if there is none
   */
  static IProcessModelVersion of(Project project)
  {
    // The key of a project is the key of the process model version it is deployed to.
    if (project instanceof ProjectInternal internal)
    {
      return IApplicationConfigurationManager.instance().getProcessModelVersion(internal.key());
    }
    return null;
  }

  /**
   * @param project the model of an application project
   * @return the process model version of the same project name in the application with the same
   *         id, or null if there is none
   */
  static IProcessModelVersion of(ProjectModel project)
  {
    var appProject = ch.veltavan.ivy.application.project.Project.of(project);
    if (appProject == null)
    {
      return null;
    }
    return IApplicationRepository.instance().findById(appProject.app().id())
            .flatMap(app -> app.getProcessModelVersions()
                    .filter(pmv -> appProject.name().equals(pmv.getProjectName()))
                    .findFirst())
            .orElse(null);
  }
}
