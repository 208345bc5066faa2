/*
 * Upgrades a project to the current project format before deployment by running the registered
 * project conversions on it. run rejects projects that cannot be deployed and returns early when
 * no converter applies and the version is not older. Otherwise it opens a read-only project for
 * writing, runs the converters in list order, writes a fixed version into the project preferences
 * and reloads the project. Progress and messages go through the DeploymentContext.
 */
package ch.veltavan.ivy.deployment.internal;

import ch.veltavan.ivy.deployment.DeploymentContext;
import ch.veltavan.ivy.persistence.filesystem.NioFileSystem;
import ch.veltavan.ivy.persistence.filesystem.internal.FileSystemResource;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectVersion;
import ch.veltavan.ivy.project.conversion.ProjectConversion;
import ch.veltavan.ivy.project.conversion.ProjectConversionContext;
import ch.veltavan.ivy.project.conversion.ProjectConversionService;
import ch.veltavan.ivy.project.prefs.IvyProjectPrefs;

import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;

public class DeployProjectConversion {

  private final IIvyProject ivyProject;
  private final IvyProjectVersion version;

  public DeployProjectConversion(IIvyProject ivyProject) {
    this.ivyProject = ivyProject;
    this.version = ivyProject.getVersion();
  }

  public void checkCompliant() {
    // The check throws an unchecked exception, so run stops before any converter is looked up.
    if (!version.isDeployable()) {
      throw new RuntimeException("Can only use project with version 80000 or newer, "
              + "but got " + ivyProject + " on version " + version);
    }
  }

  public void run(DeploymentContext deployCtxt) {
    checkCompliant();
    var log = new DeployProjectConversionLog(deployCtxt.logger());
    var convertCtxt = new ProjectConversionContext(ivyProject.getProject(), log);
    var converters = ProjectConversionService.all(convertCtxt);
    // Both conditions must hold to skip: an older project still goes through conversion with an
    // empty converter list, so the new version is written.
    if (converters.isEmpty() && !ivyProject.getVersion().isOlder()) {
      return; // nothing to convert
    }
    var msg = "Convert project in version " + version + " to latest " + IvyProjectVersion.CURRENT_VERSION.version();
    deployCtxt.beginTask(msg);
    deployCtxt.logger().info(msg);
    var project = ivyProject.getWorkflowProcessModelVersion().getProject();
    try {
      writeableProject(project, rwProject -> convertToLatest(log, rwProject, converters));
    } catch (CoreException ex) {
      deployCtxt.logger().error("Failed to make project writable in order to run project conversion tasks", ex);
    } finally {
      deployCtxt.done();
    }
  }

  private static void convertToLatest(DeployProjectConversionLog log, IProject project, List<ProjectConversion> converters) {
    var convertCtxt = new ProjectConversionContext(project, log);
    for (var converter : converters) {
      converter.convert(convertCtxt);
    }
    setLatestVersion(project);
    try {
      // reload project
      project.close(new NullProgressMonitor());
      project.open(new NullProgressMonitor());
    } catch (CoreException ex) {
      // Consumer.accept cannot throw checked exceptions, so the CoreException is wrapped as
      // unchecked and escapes through run.
      throw new RuntimeException(ex);
    }
  }

  private static void setLatestVersion(IProject project) {
    var prefs = new IvyProjectPrefs(project);
    // Stores the literal 100000 as the project version in its preferences.
    prefs.setVersion(100000);
  }

  /**
   * Re-opens a read-only project in write mode for the duration of the write
   * call and re-opens it in read mode afterwards.
   */
  private static void writeableProject(IProject original, Consumer<IProject> writer) throws CoreException {
    boolean readOnly = isReadOnly(original);
    try {
      if (readOnly) {
        int write = 32;
        original.open(write, null);
      }
      writer.accept(original);
    } finally {
      // Runs in finally, so the project is closed and reopened with the read flag even when a
      // converter throws. A project that was not read-only before the switch is left open as it
      // is.
      if (readOnly) {
        original.close(new NullProgressMonitor());
        int read = 16;
        original.open(read, new NullProgressMonitor());
      }
    }
  }

  private static boolean isReadOnly(IProject original) {
    if (original instanceof FileSystemResource) {
      var zipOrDir = ((FileSystemResource) original).getFileSystemHandle();
      return NioFileSystem.isReadOnly(zipOrDir);
    }
    // Any project that is not a FileSystemResource counts as read-only exactly when it is closed.
    return !original.isOpen();
  }

}
