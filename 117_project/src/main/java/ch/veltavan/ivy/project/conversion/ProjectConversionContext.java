package ch.veltavan.ivy.project.conversion;

import ch.veltavan.api.API;
import ch.veltavan.ivy.application.IProcessModelVersion;
import ch.veltavan.ivy.persistence.filesystem.EclipseProjectMapper;
import ch.veltavan.ivy.project.model.Project;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.project.prefs.IvyProjectPrefs;

import java.util.List;

import org.eclipse.core.resources.IProject;

/**
 * Carries the project, log, environment and ignore list to every conversion. All four are required
 * and stored as given.
 */
public class ProjectConversionContext
{
  private final Project project;
  private final ProjectConversionLog log;
  private final EnvSupplier env;
  private final List<Class<? extends ProjectConversion>> ignore;
  /** Set by the project model form only: the project whose files are converted. */
  private ProjectModel projectModel;

  public ProjectConversionContext(Project project, ProjectConversionLog log)
  {
    // The defaults are no environment (isDefault true, env null) and no ignored conversions.
    this(project, log, new NoEnvSupplier(), List.of());
  }

  public ProjectConversionContext(IProject project, ProjectConversionLog log)
  {
    this(IProcessModelVersion.of(project).project(), log);
  }

  /**
   * For a project model, which may be no deployed project (e.g. an unpacked archive): its version
   * is read from its files; project() is the deployed project if there is one.
   */
  public ProjectConversionContext(ProjectModel project, ProjectConversionLog log, EnvSupplier env)
  {
    API.checkParameterNotNull(project, "project");
    API.checkParameterNotNull(log, "log");
    var pmv = IProcessModelVersion.of(project);
    this.project = pmv == null ? null : pmv.project();
    this.projectModel = project;
    this.log = log;
    this.env = env == null ? new NoEnvSupplier() : env;
    this.ignore = List.of();
  }

  public ProjectConversionContext(Project project, ProjectConversionLog log,
          EnvSupplier env, List<Class<? extends ProjectConversion>> ignore)
  {
    API.checkParameterNotNull(project, "project");
    API.checkParameterNotNull(log, "log");
    API.checkParameterNotNull(env, "env");
    API.checkParameterNotNull(ignore, "ignore");
    this.project = project;
    this.log = log;
    this.env = env;
    this.ignore = ignore;
  }

  /**
   * @return the version of the project
   */
  public int version()
  {
    if (projectModel != null)
    {
      return new IvyProjectPrefs(projectModel).version();
    }
    // Read from the project prefs on every call rather than stored, so each call reflects the
    // prefs as they are at that moment.
    IProject eclipseProject = EclipseProjectMapper.from(project);
    return new IvyProjectPrefs(eclipseProject).getVersion();
  }

  /**
   * @return the project to convert
   */
  public Project project()
  {
    return project;
  }

  /**
   * write conversion logs with the log
   *
   * @return the log
   */
  public ProjectConversionLog log()
  {
    return log;
  }

  /**
   * @return the environment supplier
   */
  public EnvSupplier env()
  {
    return env;
  }

  /**
   * @return all conversions that should be ignored
   */
  public List<Class<? extends ProjectConversion>> ignore()
  {
    return ignore;
  }

  public static interface EnvSupplier
  {
    boolean isDefault();
    String env();
  }

  private static class NoEnvSupplier implements EnvSupplier
  {
    @Override
    public boolean isDefault()
    {
      // With no environment supplied, the default environment is reported and env() returns null.
      return true;
    }

    @Override
    public String env()
    {
      return null;
    }
  }
}
