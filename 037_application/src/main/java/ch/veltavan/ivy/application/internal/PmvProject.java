/*
 * Makes sure an Eclipse project exists for a process model version and works out the project
 * directory value to store for it. A project in the default location, the version's file under the
 * process model's directory, is stored as null; any other project, and any project with no
 * location such as one inside an archive, is stored as the path of its root file. The
 * parameter-based ensureExists returns that value, updateLocation writes it onto a version, and
 * the version-based ensureExists only creates a missing project.
 */
package ch.veltavan.ivy.application.internal;

import ch.veltavan.ivy.application.IProcessModel;
import ch.veltavan.ivy.application.restricted.IProcessModelVersionInternal;
import ch.veltavan.ivy.persistence.IResourcePersistencyService;
import ch.veltavan.ivy.persistence.filesystem.FileSystemResourcePersistencyService;

import java.io.File;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.resources.IProject;

/**
 * Allocation and creation of {@link IProject}s for
 * {@link IProcessModelVersionInternal pmvs}
 */
final class PmvProject {
  private final String projectName;
  private final String projectDirectory;
  private final int versionNumber;
  private final ProcessModel processModel;

  private PmvProject(ProcessModel processModel, int versionNumber,
          String projectName, String projectDirectory) {
    this.processModel = processModel;
    this.versionNumber = versionNumber;
    this.projectName = projectName;
    this.projectDirectory = projectDirectory;
  }

  public static String ensureExists(ProcessModel processModel, int versionNumber, String projectName,
          String projectDirectory) {
    return new PmvProject(processModel, versionNumber, projectName, projectDirectory).ensureExists();
  }

  /**
   * Creates the project from the version's stored name and directory only when no Eclipse project
   * is attached; an existing project is neither moved nor checked.
   */
  public static void ensureExists(ProcessModelVersion pmv) {
    if (IProcessModelVersionInternal.of(pmv).getEclipseProject() == null) {
      create(pmv.getApplicationConfigurationManager().getResourcePersistencyService(),
              pmv.getProjectName(),
              pmv.getProjectDirectory());
    }
  }

  /**
   * The default directory is the file ProcessModelFile finds for this version number under the
   * process model's file directory, as an absolute path.
   */
  public static String getDefaultDirectory(IProcessModel pm, int versionNumber) {
    ProcessModelFile processModelFile = new ProcessModelFile(new File(pm.getFileDirectory()));
    File pmvFile = processModelFile.findPmv(versionNumber);
    return pmvFile.getAbsolutePath();
  }

  private static boolean isInDefaultLocation(IProject project, IProcessModel processModel, int versionNumber) {
    String projectLocation = project.getLocation().toOSString();
    String defaultPmvLocation = getDefaultDirectory(processModel, versionNumber);
    // Paths are normalized and compared with the current system's case rules, so differing
    // separators or redundant segments still match the default.
    return FilenameUtils.equalsNormalizedOnSystem(projectLocation, defaultPmvLocation);
  }

  public static void updateLocation(IProcessModelVersionInternal processModelVersion, IProject project) {
    String projectDir;
    // A null location means the project is in an archive (a zip file system), so the archive file
    // is stored instead.
    if (project.getLocation() == null) {
      projectDir = FileSystemResourcePersistencyService.getRootFile(project).getPath();
    } else {
      if (!isInDefaultLocation(project, processModelVersion.getProcessModel(), processModelVersion.getVersionNumber())) {
        // A project outside the default location keeps its own root path so it can be found there
        // again.
        projectDir = FileSystemResourcePersistencyService.getRootFile(project).getPath();
      } else {
        projectDir = null; // default
      }
    }
    // Storing null marks the default location, which can be derived again from the process model
    // and version number.
    processModelVersion.setProjectDirectory(projectDir);
  }

  private static IProject create(IResourcePersistencyService rps, String name, String directory) {
    return rps.createEclipseProject(name, directory);
  }

  /**
   * A null directory means the default one; it only matters when a project is created, since an
   * existing project with the same name is reused as it is.
   */
  private String ensureExists() {
    String projectDir = projectDirectory;
    if (projectDir == null) {
      projectDir = getDefaultDirectory(processModel, versionNumber);
    }
    IProject project = processModel.getResourcePersistencyService().getEclipseProject(projectName);
    if (project == null) {
      project = create(processModel.getResourcePersistencyService(), projectName, projectDir);
    }

    // The return value follows the same rules as updateLocation, taken from where the project
    // really is, which may differ from the requested directory.
    if (project.getLocation() == null) {
      projectDir = FileSystemResourcePersistencyService.getRootFile(project).getPath();
    } else {
      if (!isInDefaultLocation(project, processModel, versionNumber)) {
        projectDir = FileSystemResourcePersistencyService.getRootFile(project).getPath();
      } else {
        projectDir = null; // default
      }
    }
    return projectDir;
  }
}
