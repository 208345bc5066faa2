/*
 * Converts an Eclipse project to the latest project version by running each conversion the service
 * returns, then writing the current version into the project preferences. Callers build a
 * converter, may chain makeBackup and ignore, then call run. The ignore list is handed to each
 * conversion context, so it must be filled before run. A read-only project is opened for writing
 * around the work, and closed and reopened afterwards.
 */
package ch.veltavan.ivy.project.internal.version;

import ch.veltavan.io.PathUtils;
import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.persistence.filesystem.NioFileSystem;
import ch.veltavan.ivy.persistence.filesystem.internal.FileSystemResource;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectVersion;
import ch.veltavan.ivy.project.conversion.ProjectConversion;
import ch.veltavan.ivy.project.conversion.ProjectConversionContext;
import ch.veltavan.ivy.project.conversion.ProjectConversionLog;
import ch.veltavan.ivy.project.conversion.ProjectConversionService;
import ch.veltavan.ivy.project.prefs.IvyProjectPrefs;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;

public class ProjectConverter
{
  private final IIvyProject ivyProject;
  private final IvyProjectVersion version;
  private final ProjectConversionLog log;
  private final IApplication app;
  private boolean makeBackup;
  private final List<Class<? extends ProjectConversion>> ignore = new ArrayList<>();

  /**
   * The version is read once here, so the log line in run shows the version from before the
   * conversion.
   */
  public ProjectConverter(IApplication app, IProcessModelVersion pmv, ProjectConversionLog log)
  {
    this.app = app;
    this.ivyProject = IIvyProject.of(pmv.project());
    this.version = ivyProject.getVersion();
    this.log = log;
  }

  public ProjectConverter(IApplication app, IIvyProject ivyProject, ProjectConversionLog log, boolean makeBackup)
  {
    this(app, ivyProject.getProcessModelVersion(), log);
    this.makeBackup = makeBackup;
  }

  public ProjectConverter makeBackup()
  {
    this.makeBackup = true;
    return this;
  }

  @SuppressWarnings("hiding")
  public ProjectConverter ignore(Class<? extends ProjectConversion> ignoreConverter)
  {
    ignore.add(ignoreConverter);
    return this;
  }

  public void run()
  {
    var convertCtxt = new ProjectConversionContext(ivyProject.project(), log, new ActiveEnvSupplier(app), ignore);
    var converters = ProjectConversionService.all(convertCtxt);
    // An older project with no conversions still proceeds, so its version gets stamped.
    if (converters.isEmpty() && !ivyProject.getVersion().isOlder())
    {
      return;
    }

    log.info("Convert project in version "+version+" to latest "+IvyProjectVersion.CURRENT_VERSION.version());
    try
    {
      // Only a CoreException from opening or closing is logged here; a RuntimeException from the
      // backup or from a conversion propagates out of run.
      writeableProject(() -> convertToLatest(converters));
    }
    catch (CoreException ex)
    {
      log.error("Failed to make project writable in order to run project conversion tasks", ex);
    }
  }

  private void convertToLatest(List<ProjectConversion> converters)
  {
    if (makeBackup)
    {
      var pmv = IProcessModelVersion.of(ivyProject.project());
      Path path = Path.of(pmv.getProjectDirectory());
      try
      {
        backupProject(path);
      }
      catch (IOException ex)
      {
        // Throwing here stops the work before any conversion runs, so the project is never changed
        // without the backup that was asked for.
        throw new RuntimeException("Can not make a backup of "+path, ex);
      }
    }

    var project = ivyProject.getProject();
    // A second environment supplier is built, and it reloads the configuration again for the
    // conversions themselves.
    var convertCtxt = new ProjectConversionContext(ivyProject.project(), log, new ActiveEnvSupplier(app), ignore);

    for (var converter : converters)
    {
      log.info("Running conversion '"+converter.name()+"'");
      converter.convert(convertCtxt);
    }
    // Reached only if every conversion returned without throwing.
    setLatestVersion(project);
    try
    {
      project.close(new NullProgressMonitor());
      project.open(new NullProgressMonitor());
    }
    catch (CoreException ex)
    {
      throw new RuntimeException(ex);
    }
  }

  private static void setLatestVersion(IProject project)
  {
    IvyProjectPrefs prefs = new IvyProjectPrefs(project);
    prefs.setVersion(IvyProjectVersion.CURRENT_VERSION.version());
  }

  private void backupProject(Path projectDirectory) throws IOException
  {
    var sourcePath = projectDirectory.toAbsolutePath();
    // The copy sits beside the source and is named after it plus ".conversion-backup-" and a
    // millisecond timestamp.
    var targetPath = sourcePath.getParent().resolve(sourcePath.getFileName().toString()
            + ".conversion-backup-" + timestamp());
    log.info("Create backup of "+sourcePath+" to "+targetPath);
    if (Files.isDirectory(sourcePath))
    {
      PathUtils.copyDirectory(sourcePath,  targetPath);
    }
    else
    {
      Files.copy(sourcePath, targetPath);
    }
  }

  private String timestamp()
  {
    return new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss.SSS").format(new Date());
  }

  private void writeableProject(Runnable writer) throws CoreException
  {
    IProject project = ivyProject.getProject();
    // Read once before any change, so the finally block undoes only what this method did.
    var readOnly = isReadOnly(project);
    try
    {
      if (readOnly)
      {
        int write = 32;
        project.open(write, null);
      }
      writer.run();
    }
    finally
    {
      // Runs even when writer throws: the project is closed, then reopened with the read value.
      if (readOnly)
      {
        project.close(new NullProgressMonitor());
        int read = 16;
        project.open(read, new NullProgressMonitor());
      }
    }
  }

  private static boolean isReadOnly(IProject original)
  {
    if (original instanceof FileSystemResource resource)
    {
      Path zipOrDir = resource.getFileSystemHandle();
      return NioFileSystem.isReadOnly(zipOrDir);
    }
    // A project not backed by FileSystemResource counts as read-only when it is closed, so it gets
    // opened for the conversion.
    return !original.isOpen();
  }

}
