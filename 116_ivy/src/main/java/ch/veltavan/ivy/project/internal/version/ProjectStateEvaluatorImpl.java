/*
 * Rates a project's state from its stored project version and converts outdated projects through
 * ProjectConverter with a backup. Both version and eval clear the project's preference scope
 * context in the persistence service before reading the version. The acceptOldProjects switch, set
 * from outside, makes eval return OK for any non-null project.
 */
package ch.veltavan.ivy.project.internal.version;

import ch.veltavan.ivy.application.IApplication;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.internal.pmv.ProjectStateEvaluator;
import ch.veltavan.ivy.persistence.IResourcePersistencyService;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectVersion;
import ch.veltavan.ivy.project.conversion.ProjectConversionLog;
import ch.veltavan.log.Logger;

import java.util.function.Consumer;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.eclipse.core.resources.IProject;

/**
 * This class is able to evaluate the state of a {@link IProject}
 * and to retrieve its version.
 */
public class ProjectStateEvaluatorImpl implements ProjectStateEvaluator
{
  /**
   * When true, eval skips every version check.
   */
  private boolean acceptOldProjects;
  
  @Override
  public int version(IProject project)
  {
    IResourcePersistencyService.instance().clearProjectPreferenceScopeContext(project);
    IvyProjectVersion version = IvyProjectVersion.of(project);
    return version.version();
  }

  @Override
  public ProjectState eval(IProject project)
  {
    if (project == null)
    {
      return ProjectState.MISSING;
    }

    if (acceptOldProjects)
    {
      return ProjectState.OK; // no auto convert
    }

    IResourcePersistencyService.instance().clearProjectPreferenceScopeContext(project);
    IvyProjectVersion version = IvyProjectVersion.of(project);
    
    // The checks run in this order, so a version of 0 counts as OK, and isNewer is tested before
    // isConvertable; a version that is none of these is TOO_OLD.
    if (version.isLatest())
    {
      return ProjectState.OK;
    }

    if (version.version() == 0)
    {
      return ProjectState.OK; // not managed by veltavan project version
    }
    
    if (version.isNewer())
    {
      return ProjectState.TOO_NEW;
    }
    
    if (version.isConvertable())
    {
      return ProjectState.OUTDATED;
    }
    
    return ProjectState.TOO_OLD;
  }

  @Override
  public void convert(IProject project, Consumer<String> log)
  {
    var ivyProject = IIvyProject.of(project);
    var pmv = IProcessModelVersion.of(ivyProject.project());
    IApplication app = pmv.getApplication();
    
    // Each conversion started here first makes a backup, and its messages reach both the given
    // consumer and the class logger through Log.
    new ProjectConverter(app, pmv, new Log(log))
      .makeBackup()
      .run();
  }
  
  /**
   * Gives the consumer each message with a level prefix, and passes it to the logger without the
   * prefix.
   */
  private static class Log implements ProjectConversionLog
  {
    private static final Logger LOGGER = Logger.getLogger(ProjectStateEvaluatorImpl.class);
    private final Consumer<String> wrapped;

    private Log(Consumer<String> log)
    {
      this.wrapped = log;      
    }

    @Override
    public void info(String message)
    {
      wrapped.accept("INFO: " + message);
      LOGGER.info(message);
    }

    @Override
    public void warn(String message)
    {
      wrapped.accept("WARN: " + message);
      LOGGER.warn(message);
    }

    @Override
    public void error(String message, Throwable throwable)
    {
      wrapped.accept("ERROR: " + message);
      // An error reaches the consumer as two entries: the prefixed message, then the full stack
      // trace.
      wrapped.accept(ExceptionUtils.getStackTrace(throwable));
      LOGGER.error(message, throwable);
    }
  }

  @Override
  public void acceptOldProjects(boolean accept)
  {
    acceptOldProjects = accept;
  }

}
