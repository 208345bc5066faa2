/*
 * Upgrades the project of a process model version to the newest project version. It returns
 * silently when there is no project, no IIvyProject adapter, or a version that is not older. An
 * older version that cannot be converted is only logged as an error. Otherwise it backs up the
 * project directory, opens the project, runs each conversion from ProjectConversionService in list
 * order, stores the highest version and then closes and reopens the project. Any failure in these
 * steps is logged and not rethrown.
 */
package ch.veltavan.ivy.project.internal;

import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectVersion;
import ch.veltavan.ivy.project.conversion.ProjectConversion;
import ch.veltavan.ivy.project.conversion.ProjectConversionContext;
import ch.veltavan.ivy.project.conversion.ProjectConversionLog;
import ch.veltavan.ivy.project.conversion.ProjectConversionService;
import ch.veltavan.log.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;

class ProjectConverter
{
  static final Logger LOGGER = Logger.getLogger(ProjectConverter.class);
  private final IProcessModelVersion pmv;

  ProjectConverter(IProcessModelVersion pmv)
  {
    this.pmv = pmv;
  }
  
  void execute()
  {
    IProject project = pmv.getProject();
    if (project == null)
    {
      return;
    }
    IIvyProject ivyProject = project.getAdapter(IIvyProject.class);
    if (ivyProject == null)
    {
      return;
    }
    
    IvyProjectVersion v = ivyProject.getVersion();
    if (!v.isOlder())
    {
      return;
    }
    
    if (!v.isConvertable())
    {
      String lastCompatible = new IvyProjectVersion(80000).toProduct();
      
      LOGGER.error("Project " + pmv + " has project version " + v + ". "
              + "It can not be converted nor safely run on this engine.\n"
              + "Convert this project using Designer " + lastCompatible + " and re-deploy it.");
      return;
    }

    // Conversion messages are routed into this class's logger through the nested log.
    EngineProjectConversionLog log = new EngineProjectConversionLog();
    ProjectConversionContext context = new ProjectConversionContext(project, log);
    List<ProjectConversion> conversions = ProjectConversionService.all(context);
    
    // With no conversions nothing is backed up or changed, and the stored version stays as it is.
    if (!conversions.isEmpty())
    {
      int highestVersion = ProjectConversionService.highestVersion();
      
      LOGGER.warn("Project " + pmv + " has project version " + v + ". It will be converted to project "
              + "version " + highestVersion + ".");

      try
      {
        // The backup is taken before any conversion runs. An IOException here skips all
        // conversions and ends in the catch below.
        backupProject(pmv.getProjectDirectory());
        project.open(new NullProgressMonitor());
        for (ProjectConversion conversion : conversions)
        {
          conversion.convert(context);
        }

        ((IvyProject)ivyProject).setVersion(highestVersion);

        project.close(new NullProgressMonitor());
        project.open(new NullProgressMonitor());
      }
      catch(Exception ex)
      {
        LOGGER.error("Project conversion has failed for project " + pmv, ex);
      }
    }
  }

  /**
   * Copies a directory recursively or a single file to a sibling path made of the absolute source
   * path, the backup suffix and a timestamp.
   */
  private void backupProject(String projectDirectory) throws IOException
  {
    File sourcePath = Path.of(projectDirectory).toAbsolutePath().toFile();
    File targetPath = new File(sourcePath.getAbsolutePath() + ".conversion-backup-" + timestamp());
    if (sourcePath.isDirectory())
    {
      FileUtils.copyDirectory(sourcePath, targetPath);
    }
    else
    {
      FileUtils.copyFile(sourcePath, targetPath);
    }
  }
  
  private String timestamp()
  {
    // The pattern uses only dashes and dots and goes down to milliseconds, so the result can be
    // used in a file name and repeated backups get distinct paths.
    return new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss.SSS").format(new Date());
  }

  /**
   * Forwards each conversion log level to the enclosing class's logger.
   */
  private static class EngineProjectConversionLog implements ProjectConversionLog
  {
    @Override
    public void info(String message)
    {
      LOGGER.info(message);
    }

    public void warn(String message)
    {
      LOGGER.warn(message);
    }

    public void error(String message, Throwable throwable)
    {
      LOGGER.error(message, throwable);
    }
  }
}
