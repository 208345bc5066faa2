/*
 * Converts one Ivy project to the current project version by running a fixed list of
 * ProjectConversion tasks, obtained from ProjectConversionService when the converter is built, and
 * then writing the new version number. convertProject checks canConvert, then runs the work as a
 * WorkspaceRunnable with the project's application configurations stopped, reporting every step to
 * an IIvyProjectConverterLog. Small adapters bridge to the conversion API:
 * DesignerProjectConversionLog forwards its info, warn and error calls to that log, and
 * ActiveEnvSuplier hands it the environment name.
 */
package ch.veltavan.ivy.designer.project.restricted.convert;

import ch.veltavan.eclipse.util.WorkspaceRunnable;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.application.restricted.IApplicationInternal;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.IvyProjectUtil;
import ch.veltavan.ivy.project.IvyProjectVersion;
import ch.veltavan.ivy.project.conversion.InMemoryProjectConversionLog;
import ch.veltavan.ivy.project.conversion.ProjectConversion;
import ch.veltavan.ivy.project.conversion.ProjectConversionContext;
import ch.veltavan.ivy.project.conversion.ProjectConversionLog;
import ch.veltavan.ivy.project.conversion.ProjectConversionService;
import ch.veltavan.log.Logger;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

public class IvyProjectConverter
{
  private static final Logger LOGGER = Logger.getPackageLogger(IvyProjectConverter.class);

  private final IIvyProject project;
  private final List<ProjectConversionTask> converterTasks;
  /**
   * Environment name given to every conversion context through ActiveEnvSuplier; the value default
   * makes isDefault true.
   */
  public static String ACTIVE_ENV_FOR_TESTING = "default";

  private static final String LOG_FILE_NAME_PATTERN = "convert-project-version-{0}-{1}.log";

  private IvyProjectConverter(IIvyProject project, List<ProjectConversionTask> tasks)
  {
    this.project = project;
    this.converterTasks = Collections.unmodifiableList(tasks);
  }

  public String getDescription()
  {
    return "Convert project version from "+getProject().getVersion()+" to "+IvyProjectVersion.CURRENT_VERSION;
  }

  public String getLogFileName()
  {
    // The name embeds the project's version before conversion and the target version, so runs from
    // different versions write different files while a repeated run reuses the same one.
    return MessageFormat.format(LOG_FILE_NAME_PATTERN, getProject().getVersion(), IvyProjectVersion.CURRENT_VERSION);
  }

  protected void updateVersion(IIvyProjectConverterLog log)
  {
    // Runs only after every conversion task succeeded, so a failed run leaves the stored project
    // version as it was.
    log.task("Update project version to actual version 132003.");
    IvyProjectUtil.setProjectVersion(getProject(), 132003);
  }

  public static IvyProjectConverter getProjectConverter(IIvyProject project)
  {
    var converterTasks = new ArrayList<ProjectConversionTask>();
    // This context with an in-memory log only serves to enumerate the conversions; each task
    // builds its own context with the designer log when run.
    ProjectConversionContext ctxt = new ProjectConversionContext(project.project(), new InMemoryProjectConversionLog());
    converterTasks.addAll(addProjectConversions(ctxt));
    return new IvyProjectConverter(project, converterTasks);
  }

  private static List<ProjectConversionTask> addProjectConversions(ProjectConversionContext ctxt)
  {
    return ProjectConversionService.all(ctxt).stream()
        .map(ProjectConversionTask::new)
        .toList();
  }

  public IIvyProject getProject()
  {
    return project;
  }

  public void convertProject(IIvyProjectConverterLog projectConversionLog) throws Exception
  {
    // Nothing is logged when the project needs no conversion.
    if (!canConvert())
    {
      return;
    }
    
    var log = converterLog(projectConversionLog);
    try
    {
      new WorkspaceRunnable()
      {
        @Override
        public void run(IProgressMonitor monitor) throws Exception
        {
          convertProjectInWorkspace(log);
        }
      }.execute();
    }
    catch (OperationCanceledException ex)
    {
      // Cancellation is reported in the log and swallowed; other exceptions propagate to the
      // caller.
      log.error("\nOperation canceled by user.");
    }

  }

  private void convertProjectInWorkspace(IIvyProjectConverterLog log) throws Exception
  {
    LOGGER.debug("Start converting project {0}", project);
    IApplicationInternal app = (IApplicationInternal)IProcessModelVersion.of(project.project()).getApplication();
    try
    {
      // Configurations stay stopped for the whole run and are restarted in the finally block even
      // when a task fails.
      app.stopAllConfigurations();
      // Tasks run in the order ProjectConversionService returned them; the first failure skips the
      // remaining tasks and the version update.
      for (ProjectConversionTask task : converterTasks)
      {
        LOGGER.info("Execute project converter task <{0}> on project {1}", task, project.getName());
        task.convertProject(log, this);
      }
      updateVersion(log);
      log.task("Finished conversion of project "+project.getName()+".");
    }
    catch(Throwable th)
    {
      log.error("\nUnexpected error when converting project "+project.getName(), th);
      // Any Throwable is logged with its stack trace and rethrown, wrapped in an Exception when it
      // is not one, to fit the throws clause.
      throw th instanceof Exception e ? e : new Exception(th);
    }
    finally
    {
      app.startAllConfigurations();
    }
  }

  private static IIvyProjectConverterLog converterLog(IIvyProjectConverterLog projectConversionLog)
  {
    if (projectConversionLog == null)
    {
      // A null log is replaced so the conversion code never has to check for null.
      return new NullIvyProjectConverterLog();
    }
    return projectConversionLog;
  }

  public static class ProjectConversionTask
  {
    private final ProjectConversion conversion;
    protected ProjectConversionTask(ProjectConversion conversion)
    {
      this.conversion = conversion;
    }

    public void convertProject(IIvyProjectConverterLog log, IvyProjectConverter converter) throws Throwable
    {
      try
      {
        doConvertProject(log, converter);
      }
      catch(Throwable t)
      {
        throw t;
      }
    }

    protected void doConvertProject(IIvyProjectConverterLog log, IvyProjectConverter converter) throws Exception
    {
      var designerProjectConversionLog = new DesignerProjectConversionLog(log);
      // Each run gets a fresh context carrying the designer log, the configured environment and an
      // empty list.
      var envSupplier = new ActiveEnvSuplier(ACTIVE_ENV_FOR_TESTING);
      var context = new ProjectConversionContext(converter.getProject().project(), designerProjectConversionLog, envSupplier, List.of());
      log.task(this.conversion.name());
      this.conversion.convert(context);
    }

    public String getDescription()
    {
      return conversion.name();
    }

    @Override
    public String toString()
    {
      return getDescription();
    }
  }

  private static class DesignerProjectConversionLog implements ProjectConversionLog
  {
    private final IIvyProjectConverterLog log;

    private DesignerProjectConversionLog(IIvyProjectConverterLog log)
    {
      this.log = log;
    }

    @Override
    public void info(String message)
    {
      log.message(message);
    }

    @Override
    public void warn(String message)
    {
      log.warn(message);
    }

    @Override
    public void error(String message, Throwable throwable)
    {
      log.error(message, throwable);
    }
  }

  public boolean canConvert()
  {
    // Immutable projects are never converted; otherwise the version must be both older than
    // current and convertible.
    if (getProject().isImmutable())
    {
      return false;
    }
    IvyProjectVersion version = getProject().getVersion();
    if (version.isOlder() && version.isConvertable())
    {
      return true;
    }
    return false;
  }

  private static class ActiveEnvSuplier implements ProjectConversionContext.EnvSupplier
  {
    private final String env;

    private ActiveEnvSuplier(String env)
    {
      this.env = env;
    }

    @Override
    public boolean isDefault()
    {
      // Case-insensitive, so Default also counts as the default environment.
      return "default".equalsIgnoreCase(env);
    }

    @Override
    public String env()
    {
      return env;
    }
  }

}
