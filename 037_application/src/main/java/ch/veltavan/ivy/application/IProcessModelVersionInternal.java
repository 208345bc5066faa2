package ch.veltavan.ivy.application;

import ch.veltavan.di.restricted.DiScopeObjectStore;
import ch.veltavan.ivy.application.internal.data.ProcessModelVersionData;
import ch.veltavan.ivy.configuration.restricted.ConfigSource;
import ch.veltavan.ivy.project.desc.ProjectModelDesc;
import ch.veltavan.ivy.project.desc.impl.ProjectDescImpl;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.service.IService;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.core.resources.IProject;

/**
 * Internal companion for {@link IProcessModelVersion}
 */
public interface IProcessModelVersionInternal extends IProcessModelVersion
{
  /**
   * <b>Internal use only.</b><br>
   * <br>
   * Sets the new update for the release item.
   * 
   * @param newUpdate
   */
  void setNewUpdate(String newUpdate);

  /**
   * <b>Internal use only.</b><br>
   * <br>
   * Tries to archive this release item if this is possible because this
   * item is in the correct status.
   */
  void archiveIfPossible();

  /**
   * <b>Internal use only.</b><br>
   * <br>
   * Tries to deprecate the release item if this is possible because this item
   * is in the correct status.
   */
  void deprecateIfNecessary();

  /**
   * <p>
   * Prepares the custom project related functionality.
   * </p>
   */
  void prepare();

  /**
   * <b>Internal use only.</b><br>
   * <br>
   * Updates the location of the project in the persistency and sets it
   */
  void updateProjectLocation(IProject project);

  /**
   * <b>Internal use only.</b>
   * <p>
   * Update the project directory
   * </p>
   * 
   * @param projectDirectory the project directory
   */
  void setProjectDirectory(String projectDirectory);

  /**
   * <b>Internal use only.</b>
   * 
   * @return the inner data object
   */
  ProcessModelVersionData getData();
  
  /**
   * <b>Internal use only.</b>
   * returns a hash that allows to identify whether the project of 
   * this pmv has changed
   * 
   * @return process model version's versioning hash
   */
  String getProjectHash();  
  
  /**
   * <p>
   * Is the pmv ready?
   * A pmv is ready if initialization has finished successfully.
   * </p>
   * 
   * @return PMV is ready {@code true} / {@code false}
   */
  boolean isReady();
  
  /**
   * <p>
   * refresh the status for process model version to refresh
   * READONLY lock status. 
   * </p>
   */
  void refreshProjectStatus();

  void ensureProjectExists();
  
  boolean canBeConverted();
  
  /**
   * <p>
   * converts the project of this process model version
   * </p>
   */
  void convertProject(Consumer<String> onMsg);

  /**
   * <p>
   * return a store containing objects that were injected to any service of the PMV
   * </p>
   * 
   * @return store containing the injected objects
   */
  DiScopeObjectStore getDependencyInjectedObjects();

  /**
   * <p>
   * Re-load the configurations of this pmv
   * </p>
   */
  void refreshAppConfig();

  List<ConfigSource> configSources();

  IProcessModelVersion toPmv();

  IService getService();

  List<IProcessModelVersion> getRelatedProcessModelVersions(ProcessModelVersionRelation relationType);

  /**
   * Narrows the return type so desc() can call IApplicationInternal.desc() without a cast.
   */
  @Override
  IApplicationInternal getApplication();

  int projectVersion();

  default ProjectModelDesc desc() {
    return ProjectDescImpl.of(getApplication().desc(), getName(), getVersionName());
  }

  static IProcessModelVersionInternal of(ProjectModelDesc desc) {
    // The application must exist with a matching desc; otherwise app is null and
    // findProcessModelVersion throws NullPointerException.
    var app = IApplicationInternal.of(desc.app());
    // desc.path() selects the version inside the application. The result must implement
    // IProcessModelVersionInternal or the cast throws ClassCastException.
    return (IProcessModelVersionInternal)app.findProcessModelVersion(desc.path());
  }


  static IProcessModelVersionInternal of(Project project) {
    // Same cast requirement: whatever IProcessModelVersion.of returns must implement this
    // interface.
    return (IProcessModelVersionInternal)IProcessModelVersion.of(project);
  }

  List<String> isDeletable();
  
  boolean hasRunningCases();

  void processModelVersionChanged();

}
