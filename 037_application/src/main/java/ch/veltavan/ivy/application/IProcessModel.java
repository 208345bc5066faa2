package ch.veltavan.ivy.application;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

/**
 * A process model of an application: it holds the versions a project is deployed to.
 */
public interface IProcessModel
{
  /**
   * @return the id of the process model
   */
  long getId();

  /**
   * @return the name of the process model
   */
  String getName();

  /**
   * Creates a new version of this process model.
   *
   * @param projectName the name of the project
   * @param projectDirectory the directory of the project
   * @param version the version number; a negative number for the next free one
   * @return the new version
   */
  IProcessModelVersion createProcessModelVersion(String projectName, Path projectDirectory, int version);

  /**
   * Older form: a version keeps no own name, description, user or host; its name is its number.
   */
  default IProcessModelVersion createProcessModelVersion(String versionName, String description, String projectName,
          File projectDirectory, int version, String userName, String hostName)
  {
    return createProcessModelVersion(projectName, projectDirectory.toPath(), version);
  }

  /**
   * Creates a new version of this process model with the next free version number.
   *
   * @param projectName the name of the project; null for a generated one
   * @param projectDirectory the directory of the project
   * @return the new version
   */
  default IProcessModelVersion createProcessModelVersion(String projectName, Path projectDirectory)
  {
    return createProcessModelVersion(projectName, projectDirectory, -1);
  }

  /**
   * Creates a new version of this process model with the next free version number and a generated
   * project name.
   *
   * @param projectDirectory the directory (or archive) of the project
   * @return the new version
   */
  default IProcessModelVersion createProcessModelVersion(Path projectDirectory)
  {
    return createProcessModelVersion(null, projectDirectory, -1);
  }

  /**
   * @return the versions of this process model
   */
  List<IProcessModelVersion> getProcessModelVersions();

  /**
   * @param versionNumber the version number
   * @return the version with the number, or null
   */
  IProcessModelVersion findProcessModelVersion(int versionNumber);

  /**
   * @param versionId the id of the version
   * @return the version with the id, or null
   */
  IProcessModelVersion findProcessModelVersionByIdentifier(long versionId);

  /**
   * @return the released version, or null if none is released
   */
  IProcessModelVersion getReleasedProcessModelVersion();

  /**
   * @return the stored activity state of this process model
   */
  ActivityState getActivityState();

  /**
   * @return the stored activity state of this process model as text
   */
  default String getActivityStateText()
  {
    return getActivityState().toString();
  }

  /**
   * @return the activity state merged from this process model and its application
   */
  ActivityState getInheritedActivityState();

  /**
   * @return the state of applying the activity state to the versions' services
   */
  ActivityOperationState getActivityOperationState();

  /**
   * Activates this process model.
   */
  void activate();

  /**
   * Deactivates this process model.
   */
  void deactivate();

  /**
   * Locks this process model: running processes are executed, new ones are not started.
   */
  void lock();

  /**
   * @return the file directory of this process model
   */
  String getFileDirectory();

  /**
   * @return the application this process model belongs to
   */
  IApplication getApplication();

  /**
   * @return the reasons why this process model cannot be deleted; empty if it can be
   */
  List<String> isDeletableInternal();
}
