/*
 * Validates every process of one project and throws a RuntimeException that lists the paths of the
 * processes with errors. validateProcesses first checks the project's validation preferences and
 * then nests the work. withMavenLibraries sets a Maven dependency hint and refreshes the class
 * repositories, and withStopWatch times and logs the run. Inside them, runProcessValidation
 * validates each process, logs its messages and collects the failing ones. Call dependencies
 * before validateProcesses so that the hint is in place.
 */
package ch.veltavan.ivy.project.validate;

import ch.veltavan.ivy.datawrapper.internal.validation.ProcessValidator;
import ch.veltavan.ivy.java.IClassLoaderHolder;
import ch.veltavan.ivy.java.IJavaConfigurationManager;
import ch.veltavan.ivy.java.restricted.classpath.MavenDependencies;
import ch.veltavan.ivy.process.rdm.IProcess;
import ch.veltavan.ivy.process.rdm.IProjectProcessManager;
import ch.veltavan.ivy.project.IIvyProject;
import ch.veltavan.ivy.project.build.MavenProjectBuilder;
import ch.veltavan.ivy.resource.datamodel.ResourceDataModelException;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationEvent;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationMessage;
import ch.veltavan.ivy.resource.validation.restricted.IvyValidationResult;
import ch.veltavan.ivy.resource.datamodel.ProjectRelationSearchScope;
import ch.veltavan.log.Logger;

import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.StopWatch;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.wst.validation.ValidationEvent;

/**
 * Validates the processes of an ivy project against its maven dependencies.
 */
public class MavenProjectValidator
{
  private static final Logger LOGGER = Logger.getClassLogger(MavenProjectBuilder.class);
  private final IIvyProject project;
  private final ValidationPreferences prefs;
  /**
   * Set through dependencies; it stays null if that method is never called, and is passed as is to
   * UniqueM2DepFilter.
   */
  private String compileDependencies;

  public MavenProjectValidator(IIvyProject project)
  {
    this.project = project;
    this.prefs = new ValidationPreferences(project.getProject());
  }

  public MavenProjectValidator dependencies(String mvnDependencies)
  {
    compileDependencies = mvnDependencies;
    return this;
  }

  public void validateProcesses()
  {
    // Skips only when the project overrides the validation settings and the process validator's
    // auto build flag is not 'T'.
    var enabled = this.prefs.isAutoBuildEnabled(ProcessValidator.class);
    if (!enabled)
    {
      LOGGER.info("Skipping '" + ProcessValidator.class.getSimpleName() + " (disabled in project preferences)");
      return;
    }
    // The stopwatch runs inside the library setup, so the logged time covers reading and
    // validating processes but not the repository update.
    withMavenLibraries(() -> {
      withStopWatch(() -> {
        runProcessValidation(getProcesses());
      });
    });
  }

  private void withMavenLibraries(Runnable validation)
  {
    var deps = new MavenDependencies(project.getProject());
    try
    {
      var uniqueDeps = new UniqueM2DepFilter(project).filter(compileDependencies);
      // The hint is set and the repositories are refreshed only for a non-blank filtered string;
      // otherwise validation runs against the current repositories.
      if (StringUtils.isNotBlank(uniqueDeps))
      {
        deps.setM2Hint(uniqueDeps);
        updateClassRepos();
      }
      validation.run();
    }
    finally
    {
      // Cleared in finally, even when validation throws, so the hint does not stay set on the
      // project after this run.
      deps.setM2Hint(null);
    }
  }

  private void updateClassRepos()
  {
    var javaConf = IJavaConfigurationManager.instance().getJavaConfiguration(project.getProcessModelVersion());
    IClassLoaderHolder holder = javaConf.getClassLoaderHolder();
    holder.updateRepositories();
  }

  private void withStopWatch(Runnable validation)
  {
    StopWatch stopWatch = new StopWatch();
    stopWatch.start();
    LOGGER.debug(" + [start validation with '"+ProcessValidator.class.getName()+"']");
    try
    {
      validation.run();
    }
    finally
    {
      stopWatch.stop();
      // Logged in finally, so the elapsed time is reported even when validation fails.
      LOGGER.info(" + [validated processes in " + stopWatch.getTime(TimeUnit.MILLISECONDS) + " ms ]");
    }
  }

  private void runProcessValidation(Set<IProcess> processes)
  {
    // logMessages returns its argument, so each result is logged first and then filtered, and an
    // error-free result adds nothing. For example, two failing processes at paths A and B give
    // "A,B".
    var errorRdms = processes.stream()
      .map(process -> logMessages(validate(process)))
      .filter(response -> response.hasErrors())
      .map(response -> response.getValidationResource())
      .map(errorRdm -> errorRdm.getProjectRelativePath().toString())
      .collect(Collectors.joining(","));

    // Blank means that no process had errors, which includes a project with no processes at all.
    if (StringUtils.isNotBlank(errorRdms))
    {
      throw new RuntimeException("Invalid processes detected: " + errorRdms);
    }
  }

  private Set<IProcess> getProcesses()
  {
    try
    {
      return IProjectProcessManager.of(project.project())
              .getDataModels(ProjectRelationSearchScope.CURRENT_PROJECT)
              .getModels();
    }
    catch (ResourceDataModelException ex)
    {
      throw new RuntimeException("Failed to read processes from project " + project, ex);
    }
  }

  private static IvyValidationResult validate(IProcess processRdm)
  {
    try
    {
      LOGGER.debug("  + validating " + processRdm.getResource().getProjectRelativePath());
      // The event carries the process resource with kind 0 and no delta, and is then wrapped in
      // the ivy event type that the validator takes.
      var wstEvent = new ValidationEvent(processRdm.getResource(), 0, null);
      var event = IvyValidationEvent.create(wstEvent);
      var result = IvyValidationResult.create(processRdm.getResource(), "noMarker");
      var validator = new DirectProcessValidator();
      validator.validate(event, result, new NullProgressMonitor());
      return result;
    }
    catch (Exception ex)
    {
      // A failure on one process aborts the whole stream in runProcessValidation, so later
      // processes are not validated.
      throw new RuntimeException("Failed to validate process '" + processRdm + "'", ex);
    }
  }

  private static IvyValidationResult logMessages(IvyValidationResult result)
  {
    var localPath = result.getValidationResource().getProjectRelativePath();
    result.getWarnings().forEach(warning -> LOGGER.warn(toLogString(warning, localPath)));
    result.getErrors().forEach(error -> LOGGER.error(toLogString(error, localPath)));
    return result;
  }

  /**
   * Produces "path /element=location : message"; with a null path the line starts directly with "
   * /element=".
   */
  public static String toLogString(IvyValidationMessage message, IPath localPath)
  {
    StringBuilder logLine = new StringBuilder();
    if (localPath != null)
    {
      logLine.append(localPath.toPortableString());
    }
    logLine.append(" /element=").append(message.getLocation());
    logLine.append(" : ");
    logLine.append(message.getMessage());
    return logLine.toString();
  }

  /**
   * Calls the process validator directly, outside of the validation framework.
   */
  private static final class DirectProcessValidator extends ProcessValidator
  {
    /**
     * Delegates unchanged to ProcessValidator.validate; the static validate helper creates a fresh
     * instance for each process.
     */
    @Override
    public void validate(IvyValidationEvent event, IvyValidationResult result, IProgressMonitor monitor) throws Exception
    {
      super.validate(event, result, monitor);
    }
  }
}
