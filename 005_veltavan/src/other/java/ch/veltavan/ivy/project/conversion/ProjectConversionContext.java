/*
 * Holds the project, log and environment choice that every conversion, finisher and refactoring
 * receives during one run. The project and log must be given; a missing environment is replaced by
 * one that reports the default environment.
 */
package ch.veltavan.ivy.project.conversion;

import ch.veltavan.api.API;
import ch.veltavan.ivy.project.model.ProjectModel;
import ch.veltavan.ivy.project.prefs.IvyProjectPrefs;

public class ProjectConversionContext {

  private final ProjectModel project;
  private final ProjectConversionLog log;
  private final EnvSupplier env;

  public ProjectConversionContext(ProjectModel project, ProjectConversionLog log) {
    this(project, log, null);
  }

  public ProjectConversionContext(ProjectModel project, ProjectConversionLog log, EnvSupplier env) {
    API.checkParameterNotNull(project, "project");
    API.checkParameterNotNull(log, "log");
    this.project = project;
    this.log = log;
    // A null environment never reaches callers: they get an object whose isDefault is true and
    // whose env is null.
    this.env = env == null ? new NoEnvSupplier() : env;
  }

  /**
   * Reads the project preferences on each call rather than caching, so a version written to the
   * preferences is seen by the next call.
   */
  public int version() {
    return new IvyProjectPrefs(project).version();
  }

  public ProjectModel project() {
    return project;
  }

  public ProjectConversionLog log() {
    return log;
  }

  public EnvSupplier env() {
    return env;
  }

  private static class NoEnvSupplier implements EnvSupplier {

    @Override
    public boolean isDefault() {
      return true;
    }

    @Override
    public String env() {
      return null;
    }
  }

  public interface EnvSupplier {

    /**
     * @return true if the default environment is used
     */
    boolean isDefault();

    /**
     * @return the requested environment, or null for the default one
     */
    String env();
  }
}
