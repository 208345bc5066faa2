package ch.veltavan.ivy.project;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeoutException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Imports projects (project directories, ivy archives or zip files) into the workspace.
 *
 * @see IIvyProjectManager#importer()
 */
public interface IIvyProjectImporter
{
  /**
   * How a source is brought into the workspace.
   */
  enum ImportType
  {
    /** The source is copied into the workspace. */
    COPY,
    /** The source is moved into the workspace. */
    MOVE,
    /** The source stays where it is; the workspace project refers to it. */
    LINK;
  }

  /**
   * @param autoUnpack whether ivy archives of an older project version are unpacked (so that they
   *        can be converted) instead of being imported as they are
   * @return this importer
   */
  IIvyProjectImporter unpackIncompatibleArchives(boolean autoUnpack);

  /**
   * @param ivyArchives the ivy archives to link
   * @return a runner that imports them
   */
  IIvyProjectImporterRunner ivyArchives(Path... ivyArchives);

  /**
   * @param importType how the archives are imported
   * @param ivyArchives the ivy archives
   * @return a runner that imports them
   */
  IIvyProjectImporterRunner ivyArchives(ImportType importType, Path... ivyArchives);

  /**
   * @param ivyArchives the ivy archives to unpack into project directories
   * @return a runner that imports them
   */
  IIvyProjectImporterRunner unpackIvyArchives(Path... ivyArchives);

  /**
   * @param projectDirectories the project directories to copy
   * @return a runner that imports them
   */
  IIvyProjectImporterRunner projects(Path... projectDirectories);

  /**
   * @param importType how the directories are imported
   * @param projectDirectories the project directories
   * @return a runner that imports them
   */
  IIvyProjectImporterRunner projects(ImportType importType, Path... projectDirectories);

  /**
   * @param zipFile a zip file that holds a project
   * @param projectName the name of the project folder in the zip file, if it has one
   * @return a runner that imports it
   */
  IIvyProjectImporterRunner extractZip(Path zipFile, Optional<String> projectName);

  /**
   * Runs an import.
   */
  interface IIvyProjectImporterRunner
  {
    IIvyProjectImportResult run() throws CoreException;

    IIvyProjectImportResult run(IProgressMonitor monitor) throws CoreException;
  }

  /**
   * The projects an import brought into the workspace, in the order of their sources.
   */
  interface IIvyProjectImportResult
  {
    /**
     * @return the first imported project
     */
    IProject project();

    /**
     * @return the ivy project of the first imported project, once it is available
     * @throws TimeoutException if it is not available within a default time
     */
    IIvyProject ivyProject() throws TimeoutException;

    /**
     * @param timeoutInMillis how long to wait for it
     * @return the ivy project of the first imported project, once it is available
     * @throws TimeoutException if it is not available within the time
     */
    IIvyProject ivyProject(long timeoutInMillis) throws TimeoutException;

    /**
     * @return all imported projects
     */
    List<IProject> allProjects();

    /**
     * @return the ivy projects of all imported projects, once they are available
     * @throws TimeoutException if one is not available within a default time
     */
    List<IIvyProject> allIvyProjects() throws TimeoutException;

    /**
     * @param timeoutInMillis how long to wait for each of them
     * @return the ivy projects of all imported projects, once they are available
     * @throws TimeoutException if one is not available within the time
     */
    List<IIvyProject> allIvyProjects(long timeoutInMillis) throws TimeoutException;
  }
}
